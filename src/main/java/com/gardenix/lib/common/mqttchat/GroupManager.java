/*
 * Caches group lists per user id and turns the logged-in user's groups into "group/<id>" topic
 * strings for registered listeners. A lookup for an uncached user starts a network load and
 * returns null. The response listener stores the result under the requested uid and notifies
 * listeners only when that uid is the login uid. A failed load retries after 5 seconds on the main
 * looper. addGroup, updateGroupData and updateSilenceState edit the cached lists in place, and
 * only the addGroup overloads push new topics.
 */
package com.gardenix.lib.common.mqttchat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gardenix.lib.request.DataResult;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.GroupListData;
import com.gardenix.lib.request.bean.GroupListData.GroupData;
import com.gardenix.lib.request.bean.User;
import com.gardenix.lib.xiake.Configure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupManager {
	public interface OnGroupDataChangeListener {
		public void onGroupDataChange(String[] topics, String uid);
	}

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile GroupManager instance = null;
	/**
	 * Kept free of duplicates by addOnGroupDataChangeListener; notification walks it by index in
	 * registration order.
	 */
	private List<OnGroupDataChangeListener> listeners = new ArrayList<OnGroupDataChangeListener>();
	/**
	 * Keyed by user id; the GroupListData values and their lists are mutated in place by the add
	 * and update methods.
	 */
	private ConcurrentHashMap<String, GroupListData> groupDataMap = new ConcurrentHashMap<String, GroupListData>();

	private GroupManager() {
	}

	/**
	 * An empty or null uid starts nothing. Each call replaces responseListener, so clear can
	 * detach only the most recent request.
	 */
	private void loadGroupList(String uid) {
		if(!TextUtils.isEmpty(uid)) {
			responseListener = new GroupListResponseListener(uid);
			RequestUtils.getGroupListData(uid, responseListener);
		}
	}
	
	/**
	 * Returns null, not an empty array, when there are no groups. Example: groups with ids 7 and 9
	 * give {"group/7", "group/9"}.
	 */
	private String[] buildGroupTopics(GroupListData groupListData) {
		if(groupListData != null && groupListData.list != null && groupListData.list.size() > 0) {
			String[] topics = new String[groupListData.list.size()];
			GroupData groupData;
			for(int i = 0; i < groupListData.list.size(); i++) {
				groupData = groupListData.list.get(i);
				topics[i] = "group/" + groupData.group_id;
			}
			return topics;
		}
		return null;
	}
	
	/**
	 * No listener is called when the list is null or empty, so removing every group never reaches
	 * listeners. The uid passed is always the login uid, whatever list was given.
	 */
	private void notifyGroupDataChanged(GroupListData groupListData) {		
		String[] topics = buildGroupTopics(groupListData);
		if(topics != null) {
			for(int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onGroupDataChange(topics, Configure.getLoginUid());
			}
		}
	}
	
	public static GroupManager getInstance() {
		if(instance == null) {
			synchronized(GroupManager.class) {
				if(instance == null) {
					instance = new GroupManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * For a user already cached, the group is appended with no duplicate check and no
	 * notification; only a newly created entry for the login user notifies.
	 */
	public void addGroup(String user_id, GroupListData.GroupData groupData) {
		if(groupDataMap.containsKey(user_id)) {
			GroupListData groupListData = groupDataMap.get(user_id);
			if(groupListData.list == null) {
				groupListData.list = new ArrayList<GroupData>();
			}
			groupListData.list.add(groupData);
		} else {
			GroupListData groupListData = new GroupListData();
			groupListData.list = new ArrayList<GroupData>();
			groupListData.list.add(groupData);
			groupDataMap.put(user_id, groupListData);
			
			// 群组信息有改变，需要更新topic
			if(Configure.getLoginUid().equals(user_id)) {
				notifyGroupDataChanged(groupDataMap.get(user_id));
			}
		}
	}
	
	/**
	 * Matches by group_id, so a repeated id is not added twice; unlike the other overload, the
	 * login user is notified even when nothing changed.
	 */
	public void addGroup(String user_id, String groupId) {
		if(TextUtils.isEmpty(groupId)) return;
		
		if(groupDataMap.containsKey(user_id)) {
			GroupListData groupListData = groupDataMap.get(user_id);
			if(groupListData.list == null) {
				groupListData.list = new ArrayList<GroupData>();
			}
			
			boolean isFind = false;
			for(GroupData data : groupListData.list) {
				if(!TextUtils.isEmpty(data.group_id) && data.group_id.equals(groupId)) {
					isFind = true;
					break;
				}
			}
			
			if(!isFind) {
				GroupData groupData = new GroupData();
				groupData.group_id = groupId;
				groupListData.list.add(groupData);
			}
		} else {
			GroupListData groupListData = new GroupListData();
			groupListData.list = new ArrayList<GroupData>();
			GroupData groupData = new GroupData();
			groupData.group_id = groupId;
			groupListData.list.add(groupData);
			groupDataMap.put(user_id, groupListData);
		}
		
		// 群组信息有改变，需要更新topic
		if(Configure.getLoginUid().equals(user_id)) {
			notifyGroupDataChanged(groupDataMap.get(user_id));
		}
	}
	
	public void addOnGroupDataChangeListener(GroupManager.OnGroupDataChangeListener listener) {
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	/**
	 * The response listener field holds the latest request's listener, so this detaches that
	 * request, whatever user it was for, not only user_id.
	 */
	public void clear(String user_id) {
		if(groupDataMap.containsKey(user_id)) {
			groupDataMap.remove(user_id);
		}
		
		RequestUtils.removeOnResponseListener(responseListener);
	}
	
	/**
	 * Searches only the logged-in user's cached list; returns null when not logged in, the id is
	 * empty, or no entry has that id.
	 */
	public GroupData getGroupData(String mGroupId) {
		if(!TextUtils.isEmpty(mGroupId) && Configure.isLogin() && groupDataMap.containsKey(Configure.getLoginUid())) {
			GroupListData groupListData = groupDataMap.get(Configure.getLoginUid());
			if(groupListData != null && groupListData.list != null) {
				for(GroupData data : groupListData.list) {
					if(mGroupId.equals(data.group_id)) {
						return data;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * A miss starts a load and returns null at once; the caller must ask again after the response
	 * has been stored.
	 */
	public GroupListData getGroupListData(String userId) {
		if(groupDataMap.containsKey(userId)) {
			return groupDataMap.get(userId);
		} else {
			loadGroupList(userId);
		}
		
		return null;
	}
	
	/**
	 * Same miss behaviour as getGroupListData: null now, with a load started in the background.
	 */
	public String[] getGroupTopicByUser(String userId) {
		if(groupDataMap.containsKey(userId)) {
			GroupListData groupListData = groupDataMap.get(userId);
			return buildGroupTopics(groupListData);
		} else {
			loadGroupList(userId);
		}
		
		return null;
	}
	
	public void initGroupManager(String userId) {
		loadGroupList(userId);
	}
	
	/**
	 * Does nothing when the login user has no cached list, because buildGroupTopics then returns
	 * null.
	 */
	public void notifyTopics() {
		notifyGroupDataChanged(groupDataMap.get(Configure.getLoginUid()));
	}
	
	public void removeOnGroupDataChangeListener(GroupManager.OnGroupDataChangeListener listener) {
		if(listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * Replaces the cached group whose group_id matches, merging member lists; a group with no
	 * match is not added. When the cached list is null or empty it becomes a list holding only
	 * this group.
	 */
	public void updateGroupData(String user_id, GroupListData.GroupData groupData) {
		if(groupDataMap.containsKey(user_id)) {
			GroupListData groupDatas = groupDataMap.get(user_id);
			if(groupDatas != null && groupDatas.list != null && groupDatas.list.size() > 0) {
				GroupListData.GroupData foundData = null;
				for(GroupListData.GroupData data : groupDatas.list) {
					if(!TextUtils.isEmpty(data.group_id) && data.group_id.equals(groupData.group_id)) {
						foundData = data;
						break;
					}
				}
				if(foundData != null) {
					if(foundData.member != null) {
						if(groupData.member == null) {
							groupData.member = foundData.member;
						} else {
							// 合并成员，新数据优先
							Map<String, User> map = new HashMap<String, User>();
							// The new members go in first, so they win on a shared user_id; within
							// the new list the first occurrence of an id is kept.
							for(int i = 0; i < groupData.member.size(); i++) {
								if(map.containsKey(groupData.member.get(i).user_id)) continue;
								map.put(groupData.member.get(i).user_id, groupData.member.get(i));
							}
							// Old members fill in only ids absent from the new data. Example: new
							// {A, B} and old {B, C} give A and B from the new list plus C from the
							// old.
							for(int i = 0; i < foundData.member.size(); i++) {
								if(map.containsKey(foundData.member.get(i).user_id)) continue;
								map.put(foundData.member.get(i).user_id, foundData.member.get(i));
							}
							// Order follows HashMap iteration, not either input list.
							groupData.member = new ArrayList<User>(map.values());
						}
					}
					// Removing then adding moves the updated group to the end of the list.
					groupDatas.list.remove(foundData);
					groupDatas.list.add(groupData);
				}
			} else {
				groupDatas.list = new ArrayList<GroupData>();
				groupDatas.list.add(groupData);
			}
		}
	}
	
	/**
	 * Acts only when GroupData.isSlienceStatus accepts msg.groupState and the user is cached. A
	 * null list becomes a one-entry list for msg.groupId; otherwise every entry with that id is
	 * updated, and none is added if no entry matches.
	 */
	public void updateSilenceState(String userId, MQTTChatMsg msg) {
		if(msg == null) return;
		if(GroupData.isSlienceStatus(msg.groupState) && groupDataMap.containsKey(userId)) {
			GroupListData groupDatas = groupDataMap.get(userId);
			if(groupDatas.list == null) {
				groupDatas.list = new ArrayList<GroupData>();
				GroupData data = new GroupData();
				data.group_id = msg.groupId;
				data.talk_status = msg.groupState;
				groupDatas.list.add(data);
			} else {
				for(GroupData data : groupDatas.list) {
					if(data.group_id.equals(msg.groupId)) {
						data.talk_status = msg.groupState;
					}
				}
			}
		}
	}
	
	/**
	 * Shared by loadGroupList and clear; overwritten on every load, including retries.
	 */
	private OnResponseListener<GroupListData> responseListener;

	/**
	 * Holds the uid it was created for, so each response is stored under the user who was
	 * requested.
	 */
	private class GroupListResponseListener extends OnResponseListener<GroupListData> {
		private final String uid;

		GroupListResponseListener(String uid) {
			this.uid = uid;
		}

		@Override
		public void onResponse(GroupListData data, String tag, int flag) {
			handleResponse(data, tag, flag);
		}
		
		public void handleResponse(GroupListData data, String tag, int flag) {
			// A flag of 200 is accepted even when data is null or its result is not a success. The
			// data is stored under the requested uid, and listeners hear only of the login uid's list.
			if((data != null && DataResult.isSuccess(data.result)) || flag == 200) {
				if(data != null) {
					groupDataMap.put(uid, data);
				}
				if(uid.equals(Configure.getLoginUid())) {
					notifyGroupDataChanged(data);
				}
			} else {
				// 请求失败，5秒后重试
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {					
					@Override
					public void run() {
						loadGroupList(uid);
					}
				}, 5000);
			}
		};

		@Override
		public void onCacheCallback(GroupListData t) {
			handleCache(t);
		}
		
		/**
		 * Cached responses are ignored; only onResponse updates the map.
		 */
		public void handleCache(GroupListData data) {
		}

		@Override
		public void onRequestStateChange(RequestContoller.RequestState state) {
		}
	}
}
