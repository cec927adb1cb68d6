// Stand-in for the IM SDK's EMEventListener (com.easemob, not rebuilt): what the app registers with
// EMChatManager.registerEventListener to hear of new messages.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
