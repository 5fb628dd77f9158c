package com.gardenix.lib.xiake;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class Link {
	public static final String WEB_INNER = "inner_web";
	public static final String WEB_OUTSIDE = "outside_web";
	public static final String APP_INNER = "inner_app";
	public static final String APP_OUTSIDE = "outside_app";

	public String linkStr;
	public String urlWifi;
	public String url;
	public String type = WEB_INNER;
	public HashMap<String, String> values;
	public HashMap<String, String> valuesForUrl = new HashMap<String, String>();

	public Link() {
		
	}
	
	// 传入字符串，拼装为Link对象，如果传入的字符串不符合规则，就按照普通链接处理
	public Link(String url){
		Link link = parseUrl(url);
		if(link != null){
			this.linkStr = link.linkStr;
			this.urlWifi = link.urlWifi;
			this.url = link.url;
			this.type = link.type;
			this.values = link.values;
		}
	}

	public static Link parseUrl(String url) {
		if (url != null && url.length() > 0) {
			Link link = new Link();
			link.url = url;
			link.linkStr = url;

			if(url != null){
				try {
					// If the string is not a valid URI, the exception is swallowed and values
					// stays null, so the scheme branch below changes nothing.
					List<NameValuePair> values = URLEncodedUtils.parse(new URI(url), "UTF-8");
					if(values != null){
						link.values = new HashMap<String, String>();
						for (NameValuePair nameValuePair : values) {
							link.values.put(nameValuePair.getName(), nameValuePair.getValue());
						}
					}
				} catch (Exception e) {
					
				}
				
				if(url.startsWith("xkpro://")){
					if(link.values != null){
						String type = link.values.get("type");
						if(type != null && (type.equals(WEB_INNER) || type.equals(WEB_OUTSIDE) || type.equals(APP_INNER) || type.equals(APP_OUTSIDE))){
							link.type = type;
						}
						if(link.type != null && (link.type.equals(WEB_INNER) || link.type.equals(WEB_OUTSIDE))){
							// For a web type without a url parameter, url becomes null.
							link.url = link.values.get("url");
							link.urlWifi = link.values.get("wifi_url");
						}
					}
				}
			}
			
			return link;
		}
		
		return null;
	}
}
