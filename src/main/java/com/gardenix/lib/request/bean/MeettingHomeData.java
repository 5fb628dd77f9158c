package com.gardenix.lib.request.bean;

import java.util.List;

/**
 * The home page: banners, the filter and a page of meetings.
 */
public class MeettingHomeData extends Common {
	public List<Banner> banner;
	public Filter filter;
	public List<MettingInfoData> list;
}
