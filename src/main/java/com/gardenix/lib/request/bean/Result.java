package com.gardenix.lib.request.bean;

/**
 * The envelope of every reply: {code, message, data}.
 */
public class Result<T> {
	public int code;
	public String message;
	public T data;
}
