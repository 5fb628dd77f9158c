package com.gardenix.lib.request.bean;

import java.util.List;

/**
 * The reasons a report may give.
 */
public class ReportReasonData extends Common {
	public List<String> list;
}
