/*
 * Adds one consultation's fields, all held as strings, to the common result.
 */
package com.gardenix.lib.request.bean;

/**
 * A consultation.
 */
public class ConsultData extends Common {
	public String consult_id;
	public String title;
	public String content;
	public String price;
	public String target_id;
	public String media_url;
	public String media_duration;
}
