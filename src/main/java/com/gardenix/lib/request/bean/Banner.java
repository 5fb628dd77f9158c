package com.gardenix.lib.request.bean;

/**
 * One banner of the home page.
 */
public class Banner {
	public String image;
	public String url;
}
