// Stand-in for the IM SDK's EMGroupManager (com.easemob.chat, not rebuilt): the groups the signed-in
// user belongs to, kept in memory and filled through createOrUpdateLocalGroup().
package com.easemob.chat;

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

	/** Adds the group, or replaces the one with the same id. */
	public synchronized void createOrUpdateLocalGroup(EMGroup group) {
		EMGroup old = getGroup(group.getGroupId());
		if (old != null) {
			groups.set(groups.indexOf(old), group);
		} else {
			groups.add(group);
		}
	}
}
