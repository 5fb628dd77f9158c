package com.gardenix.lib.request.bean;

import java.util.List;

/**
 * The options of the home page's meeting filter.
 */
public class Filter {
	public List<FilterOption> classify_type;
	public List<FilterOption> status_type;

	public static class FilterOption {
		public String name;
		public String value;
	}
}
