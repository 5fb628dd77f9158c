package com.gardenix.lib.request.bean;

/**
 * How many have joined a group.
 */
public class GroupMemberData extends Common {
	public String join_num;
}
