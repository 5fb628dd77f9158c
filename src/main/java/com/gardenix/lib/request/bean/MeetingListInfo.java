package com.gardenix.lib.request.bean;

import java.util.List;

/**
 * A page of meetings.
 */
public class MeetingListInfo extends Common {
	public List<MettingInfoData> list;
}
