/*
 * Holds three description lines, state entries reused from UserCenterData, and the user's icon.
 */
package com.gardenix.lib.request.bean;

import java.util.List;

/**
 * A user's learning state.
 */
public class LearnStateBean extends Common {
	public Description description;
	public List<UserCenterData.StateInfo> state_info;
	public String user_icon;

	public static class Description {
		public String first;
		public String second;
		public String third;
	}
}
