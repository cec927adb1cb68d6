// Stand-in for the IM SDK's EMChatManager (com.easemob.chat, not rebuilt): signs users in locally
// (any user named "doc_..." succeeds) and keeps conversations and messages in memory.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String currentUser;

	/** Result of login(); called before login() returns. */
	public interface EMCallBack {
		void onSuccess();

		void onError(int code, String message);
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		if (username != null && username.startsWith("doc_")) {
			currentUser = username;
			callback.onSuccess();
		} else {
			callback.onError(-1, "login failed: unknown user " + username);
		}
	}

	public void logout() {
		currentUser = null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** The nick is for the IM server's push texts; without a server it only needs a signed-in user. */
	public boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	/** The conversation with a user or group id, created empty on first use. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public void sendMessage(EMMessage message) {
		getConversation(message.getTo()).addMessage(message);
		message.status = EMMessage.Status.SUCCESS;
	}
}
