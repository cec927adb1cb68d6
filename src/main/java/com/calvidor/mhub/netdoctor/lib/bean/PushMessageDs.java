/*
 * Carries one push message, both as a stored row and as an item that fastjson parses from the
 * server's message list. Fields are named in capitals to match the JSON keys. The receiving doctor
 * is filled from either "UserId" or "ToUser", and IsRead is kept as an int flag.
 */
package com.calvidor.mhub.netdoctor.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 推送消息（tb_push_message 的一行，也是 GetDoctorMessage 返回的 ReturnData 项）
 */
public class PushMessageDs {
	private int Id;
	private String MessageType;
	private String MessageTitle;
	private String Content;
	private String ImageUrl;
	private String MessageUrl;
	private long CreateTime;
	private int UserId;
	private int IsRead;

	public PushMessageDs() {
	}

	/**
	 * The toUser argument is stored in UserId, the same field that the JSON key ToUser fills.
	 */
	public PushMessageDs(int id, String messageType, String messageTitle, String content,
			String imageUrl, String messageUrl, long createTime, int toUser, int isRead) {
		Id = id;
		MessageType = messageType;
		MessageTitle = messageTitle;
		Content = content;
		ImageUrl = imageUrl;
		MessageUrl = messageUrl;
		CreateTime = createTime;
		UserId = toUser;
		IsRead = isRead;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getMessageType() {
		return MessageType;
	}

	public void setMessageType(String messageType) {
		MessageType = messageType;
	}

	public String getMessageTitle() {
		return MessageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		MessageTitle = messageTitle;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getMessageUrl() {
		return MessageUrl;
	}

	public void setMessageUrl(String messageUrl) {
		MessageUrl = messageUrl;
	}

	public long getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(long createTime) {
		CreateTime = createTime;
	}

	/** 接收消息的医生（表中的 ToUser） */
	public int getUserId() {
		return UserId;
	}

	/**
	 * alternateNames lets fastjson fill UserId from a "ToUser" key as well as from "UserId", so
	 * both JSON shapes parse to the same field.
	 */
	@JSONField(name = "UserId", alternateNames = { "ToUser" })
	public void setUserId(int userId) {
		UserId = userId;
	}

	public int getIsRead() {
		return IsRead;
	}

	public void setIsRead(int isRead) {
		IsRead = isRead;
	}
}
