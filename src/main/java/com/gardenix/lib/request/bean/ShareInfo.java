package com.gardenix.lib.request.bean;

/**
 * What a share card shows.
 */
public class ShareInfo {
	public String title;
	public String content;
	public String image;
	public String url;
}
