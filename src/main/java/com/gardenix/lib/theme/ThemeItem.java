package com.gardenix.lib.theme;

/**
 * One item of a theme: a colour (intValue) or an image (a file named by value, or a drawable id
 * in intValue).
 */
public class ThemeItem {
	public String name;
	public String type;
	public String value;
	public int intValue;

	public ThemeItem() {
	}

	public ThemeItem(String name, String type, int intValue) {
		this.name = name;
		this.type = type;
		this.intValue = intValue;
	}
}
