package cn.garmevio.photo.data.model.login;

import java.io.Serializable;

public class LoginBackBean implements Serializable {
}
