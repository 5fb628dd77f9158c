/*
 * Holds three string lists of search history and serializes them into one JSON object string.
 */
package com.gardenix.lib.request.bean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistory {

	public List<String> meeting;
	public List<String> user;
	public List<String> creation;

	/**
	 * Expects a non-null list; toJson checks for null and emptiness before calling.
	 */
	public JSONArray listToJsonArray(List<String> list) {
		JSONArray array = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			array.put(list.get(i));
		}
		return array;
	}

	/**
	 * Each list is written under its own key only when non-null and non-empty, e.g. meeting ["a"]
	 * alone gives {"meeting":["a"]}; if all three are skipped or a JSONException occurs, null is
	 * returned.
	 */
	public String toJson() {
		JSONObject obj = new JSONObject();
		String data = null;
		try {
			
			if(meeting != null && !meeting.isEmpty()){
				obj.put("meeting", listToJsonArray(meeting));
			}
			if(user != null && !user.isEmpty()){
				obj.put("user", listToJsonArray(user));
			}
			if(creation != null && !creation.isEmpty()){
				obj.put("creation", listToJsonArray(creation));
			}
			if(obj.length() > 0)
				data = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return data;
	}
}
