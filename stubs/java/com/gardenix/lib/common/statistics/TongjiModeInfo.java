package com.gardenix.lib.common.statistics;

/**
 * Stand-in for the statistics SDK's record of one counted module.
 */
public class TongjiModeInfo {
	public String pid;
	public String mid;
	public String did;
	public String uid;
	public String vid;
	public String jid;
	public String rm;
	public String add_time;

	public TongjiModeInfo() {
	}

	public TongjiModeInfo(TongjiModeInfo info) {
		pid = info.pid;
		mid = info.mid;
		did = info.did;
		uid = info.uid;
		vid = info.vid;
		jid = info.jid;
		rm = info.rm;
		add_time = info.add_time;
	}
}
