package com.gardenix.lib.request.bean;

import com.google.gson.Gson;

/**
 * The data of a reply that carries only its result ("1" is success) and a message; base of the
 * other beans.
 */
public class Common {
	public String result;
	public String message;

	public String getJsonString() {
		return new Gson().toJson(this);
	}
}
