// Stand-in for the IM SDK's EMMessage (com.easemob.chat, not rebuilt): a text message with sender,
// receiver (user or group id), time and status, kept in memory.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {
	public enum Status {
		CREATE, SUCCESS, FAIL
	}

	public Status status = Status.CREATE;
	private final String msgId = UUID.randomUUID().toString();
	private final long msgTime = System.currentTimeMillis();
	private String from;
	private String to;
	private String text;
	private boolean unread;

	/** A text message from the signed-in user to a user or group id. */
	public static EMMessage createTxtSendMessage(String text, String to) {
		EMMessage message = new EMMessage();
		message.text = text;
		message.to = to;
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getText() {
		return text;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}
}
