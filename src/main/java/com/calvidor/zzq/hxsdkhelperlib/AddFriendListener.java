/*
 * Callback for AddFriend.add, which passes true to both methods; the method called gives the
 * result.
 */
package com.calvidor.zzq.hxsdkhelperlib;

public interface AddFriendListener {
	void addSucceed(boolean succeed);

	void addFail(boolean fail);
}
