/*
 * Single callback for ObtainGroupInformation, which reports both kinds of failure as null.
 */
package com.calvidor.zzq.hxsdkhelperlib;

import java.util.List;

public interface GroupInformationListener {
	/**
	 * groupInformations 为null表示获取失败
	 */
	void getGroupInformation(List<GroupInformation> groupInformations);
}
