// Stand-in for the IM SDK's EMMessage (com.easemob.chat, not rebuilt): a text message with sender,
// receiver (user or group id), time and status.
package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class EMMessage {
	public enum Status {
		CREATE, SUCCESS, FAIL
	}

	public Status status = Status.CREATE;
	private String msgId = UUID.randomUUID().toString();
	private long msgTime = System.currentTimeMillis();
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

	/** A message that the IM service delivered: unread until its conversation is read. */
	static EMMessage received(JSONObject m) {
		EMMessage message = new EMMessage();
		message.msgId = m.getString("MsgId");
		message.msgTime = m.getLongValue("Time");
		message.from = m.getString("From");
		message.to = m.getString("To");
		message.text = m.getString("Text");
		message.unread = true;
		message.status = Status.SUCCESS;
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
