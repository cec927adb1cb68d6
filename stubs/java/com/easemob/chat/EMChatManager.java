// Stand-in for the IM SDK's EMChatManager (com.easemob.chat, not rebuilt): signs users in locally
// (any user named "doc_..." succeeds), sends messages to the IM service (the replacement server),
// and after a sign-in receives the messages that others send to the user's groups: each lands in its
// conversation as unread and is handed to the registered EMEventListeners.
package com.easemob.chat;

import com.alibaba.fastjson.JSONArray;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	/** How often the IM service is asked for new messages. */
	private static final long RECEIVE_INTERVAL_MILLIS = 300;
	private static EMChatManager instance = new EMChatManager();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String username, String password, final EMCallBack callback) {
		Thread thread = new Thread("im-login") {
			public void run() {
				if (username != null && username.startsWith("doc_")) {
					currentUser = username;
					callback.onSuccess();
					receive(username);
				} else {
					callback.onError(-1, "login failed: unknown user " + username);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** The nick is for the IM server's push texts; without a server it only needs a signed-in user. */
	public boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	public void registerEventListener(EMEventListener listener) {
		listeners.add(listener);
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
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

	/** Sends the message to the IM service; its status tells whether the service took it. */
	public void sendMessage(EMMessage message) {
		getConversation(message.getTo()).addMessage(message);
		try {
			EMChat.call("/imserver/messages", "msgId=" + encode(message.getMsgId()) + "&from=" + encode(message.getFrom())
					+ "&to=" + encode(message.getTo()) + "&text=" + encode(message.getText()));
			message.status = EMMessage.Status.SUCCESS;
		} catch (IOException e) {
			message.status = EMMessage.Status.FAIL;
		}
	}

	/**
	 * Asks the IM service for the user's new messages until another user signs in; a failed request
	 * is a lost connection, which ends receiving until the next sign-in.
	 */
	private void receive(String user) {
		try {
			while (user.equals(currentUser)) {
				JSONArray list = (JSONArray) EMChat.call("/imserver/messages?user=" + encode(user), null);
				for (int i = 0; i < list.size(); i++) {
					EMMessage message = EMMessage.received(list.getJSONObject(i));
					getConversation(message.getTo()).addMessage(message);
					for (EMEventListener listener : listeners) {
						listener.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
					}
				}
				Thread.sleep(RECEIVE_INTERVAL_MILLIS);
			}
		} catch (IOException e) {
			// connection lost
		} catch (InterruptedException e) {
			// stopped
		}
	}

	private static String encode(String s) throws IOException {
		return URLEncoder.encode(String.valueOf(s), "UTF-8");
	}
}
