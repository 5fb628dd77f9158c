package cn.garmevio.photo.data.model.discover;

import java.io.Serializable;

public class PhotoSize implements Serializable {
}
