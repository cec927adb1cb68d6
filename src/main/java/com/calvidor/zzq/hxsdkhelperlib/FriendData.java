/*
 * Immutable holder for the four values that AddFriend posts as UserId, UserName, UserType and
 * GroupId.
 */
package com.calvidor.zzq.hxsdkhelperlib;

/**
 * 加入群组的用户
 */
public class FriendData {
	private String UserId;
	private String UserName;
	/**
	 * Sent as a number; the other three fields are strings.
	 */
	private int UserType;
	private String GroupId;

	public FriendData(String userId, String userName, int userType, String groupId) {
		UserId = userId;
		UserName = userName;
		UserType = userType;
		GroupId = groupId;
	}

	public String getUserId() {
		return UserId;
	}

	public String getUserName() {
		return UserName;
	}

	public int getUserType() {
		return UserType;
	}

	public String getGroupId() {
		return GroupId;
	}
}
