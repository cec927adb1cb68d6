/*
 * Group record that ObtainGroupInformation fills from ReturnData through its setters.
 */
package com.calvidor.zzq.hxsdkhelperlib;

import java.io.Serializable;

/**
 * 群组信息；GroupType 为数字文本，"1" 为VIP群
 */
public class GroupInformation implements Serializable {
	/**
	 * Fixed, so serialized instances stay readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private String GroupType;
	private String ImGroupId;

	public String getGroupType() {
		return GroupType;
	}

	public void setGroupType(String groupType) {
		GroupType = groupType;
	}

	public String getImGroupId() {
		return ImGroupId;
	}

	public void setImGroupId(String imGroupId) {
		ImGroupId = imGroupId;
	}
}
