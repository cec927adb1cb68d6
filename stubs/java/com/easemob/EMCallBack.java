// Stand-in for the IM SDK's EMCallBack (com.easemob, not rebuilt): the result of
// EMChatManager.login(); called on the SDK's own thread.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);
}
