package com.gardenix.lib.request.bean;

/**
 * A button that the server describes.
 */
public class ButtonInfo {
	public String title;
	public String redirect;
	public String default_color;
	public String press_color;
}
