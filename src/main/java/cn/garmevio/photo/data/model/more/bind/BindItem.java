package cn.garmevio.photo.data.model.more.bind;

import java.io.Serializable;

public class BindItem implements Serializable {
}
