package cn.garmevio.photo.data.model.send;

import java.io.Serializable;

public class ShottingToolBrand implements Serializable {
}
