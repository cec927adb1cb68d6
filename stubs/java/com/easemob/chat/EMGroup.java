// Stand-in for the IM SDK's EMGroup (com.easemob.chat, not rebuilt): a group id and name; the id is
// also the key of the group's conversation (getUsername()).
package com.easemob.chat;

public class EMGroup {
	private String groupId;
	private String groupName;

	public EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getUsername() {
		return groupId;
	}

	/** The group name: what a list filter matches. */
	@Override
	public String toString() {
		return groupName;
	}
}
