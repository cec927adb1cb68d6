// Stand-in for the IM SDK's EMGroupManager (com.easemob.chat, not rebuilt): the groups the signed-in
// user belongs to, as the IM service (the replacement server) lists them.
package com.easemob.chat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.exceptions.EaseMobException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
	private static EMGroupManager instance = new EMGroupManager();
	private final List<EMGroup> groups = new ArrayList<EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups);
	}

	public synchronized EMGroup getGroup(String groupId) {
		for (EMGroup group : groups) {
			if (group.getGroupId().equals(groupId)) {
				return group;
			}
		}
		return null;
	}

	/** Loads the signed-in user's groups from the IM service; they replace the ones held. */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		JSONArray list;
		try {
			list = (JSONArray) EMChat.call("/imserver/groups?user="
					+ URLEncoder.encode(String.valueOf(EMChatManager.getInstance().getCurrentUser()), "UTF-8"), null);
		} catch (IOException e) {
			throw new EaseMobException("get groups failed: " + e.getMessage());
		}
		List<EMGroup> loaded = new ArrayList<EMGroup>();
		for (int i = 0; i < list.size(); i++) {
			JSONObject g = list.getJSONObject(i);
			EMGroup group = new EMGroup(g.getString("GroupId"));
			group.setGroupName(g.getString("GroupName"));
			loaded.add(group);
		}
		synchronized (this) {
			groups.clear();
			groups.addAll(loaded);
		}
		return loaded;
	}
}
