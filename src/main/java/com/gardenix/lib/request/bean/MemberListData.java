package com.gardenix.lib.request.bean;

import java.util.List;

/**
 * A page of a group's members.
 */
public class MemberListData extends Common {
	public List<User> list;
}
