/*
 * Represents one group chat message as strings. At construction the two timestamps are turned from
 * epoch milliseconds into yyyy-MM-dd HH:mm:ss text. One constructor packs sender display details
 * into a JSON string kept in ExtMsgContent, and the other takes that text already built. After
 * construction every field is a plain string, and the setters replace it without formatting or
 * validation.
 */
package com.easemob.chatuidemo.domain;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage {
	/**
	 * One formatter instance is shared by every ChatMessage. It formats in the JVM's default time
	 * zone, so the same epoch value gives different text under different zone settings.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private String GroupId;
	private String MsgId;
	private String SendUser;
	private String SendToGroupId;
	private String MsgType;
	private String MsgContent;
	private String AudioLength;
	private String FileName;
	private String LatAndLog;
	private String SendTime;
	private String CreateTime;
	private String MsgStatus;
	private String ExtMsgContent;

	public ChatMessage() {
		super();
	}

	/**
	 * nikeName, picType, picturePath, refName and gId are kept only inside the ExtMsgContent JSON,
	 * never as fields of their own. Both times are epoch milliseconds: a sendTime of 0 becomes
	 * "1970-01-01 00:00:00" when the default zone is UTC.
	 */
	public ChatMessage(String groupId, String msgId, String sendUser,
			String sendToGroupId, String msgType, String msgContent,
			String nikeName, String picType, String picturePath, String refName,
			String gId, String audioLength, String fileName, String latAndLog,
			long sendTime, long createTime, String msgStatus) {
		super();
		GroupId = groupId;
		MsgId = msgId;
		SendUser = sendUser;
		SendToGroupId = sendToGroupId;
		MsgType = msgType;
		MsgContent = msgContent;
		AudioLength = audioLength;
		FileName = fileName;
		LatAndLog = latAndLog;
		SendTime = SDF.format(sendTime);
		CreateTime = SDF.format(createTime);
		MsgStatus = msgStatus;

		// Builds the JSON through the five-argument overload, while the other constructor and the
		// one-argument setter store their text as given.
		setExtMsgContent(nikeName, picType, picturePath, refName, gId);
	}
	
	/**
	 * Stores extMsgContent verbatim with no JSON check. The time arguments are still epoch
	 * milliseconds formatted through SDF.
	 */
	public ChatMessage(String groupId, String msgId, String sendUser,
			String sendToGroupId, String msgType, String msgContent,
			String extMsgContent, String audioLength, String fileName, String latAndLog,
			long sendTime, long createTime, String msgStatus) {
		super();
		GroupId = groupId;
		MsgId = msgId;
		SendUser = sendUser;
		SendToGroupId = sendToGroupId;
		MsgType = msgType;
		MsgContent = msgContent;
		AudioLength = audioLength;
		FileName = fileName;
		LatAndLog = latAndLog;
		SendTime = SDF.format(sendTime);
		CreateTime = SDF.format(createTime);
		MsgStatus = msgStatus;
		ExtMsgContent = extMsgContent;
		
	}


	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String groupId) {
		GroupId = groupId;
	}

	public String getMsgId() {
		return MsgId;
	}

	public void setMsgId(String msgId) {
		MsgId = msgId;
	}

	public String getSendUser() {
		return SendUser;
	}

	public void setSendUser(String sendUser) {
		SendUser = sendUser;
	}

	public String getSendToGroupId() {
		return SendToGroupId;
	}

	public void setSendToGroupId(String sendToGroupId) {
		SendToGroupId = sendToGroupId;
	}

	public String getMsgType() {
		return MsgType;
	}

	public void setMsgType(String msgType) {
		MsgType = msgType;
	}

	public String getMsgContent() {
		return MsgContent;
	}

	public void setMsgContent(String msgContent) {
		MsgContent = msgContent;
	}

	/**
	 * Builds a JSON object from the five sender details and replaces ExtMsgContent with its text.
	 * org.json's put drops the key for a null value. So "Ann" as NikeName with the other four null
	 * yields {"NikeName":"Ann"}, and all nulls yield {}.
	 */
	public void setExtMsgContent(String NikeName, String PicType,
			String PicturePath, String RefName, String GId) {

		JSONObject json = new JSONObject();

		try {
			json.put("NikeName", NikeName);
			json.put("PicType", PicType);
			json.put("PicturePath", PicturePath);
			json.put("RefName", RefName);
			json.put("GId", GId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ExtMsgContent = json.toString();
	}

	public String getExtMsgContent() {
		return ExtMsgContent;
	}

	/**
	 * Overload that stores the text as given, without parsing it as JSON.
	 */
	public void setExtMsgContent(String extMsgContent) {
		ExtMsgContent = extMsgContent;
	}

	public String getAudioLength() {
		return AudioLength;
	}

	public void setAudioLength(String audioLength) {
		AudioLength = audioLength;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public String getLatAndLog() {
		return LatAndLog;
	}

	public void setLatAndLog(String latAndLog) {
		LatAndLog = latAndLog;
	}

	public String getSendTime() {
		return SendTime;
	}

	/**
	 * Stores the given text as is, with none of the epoch conversion the constructors do. A caller
	 * wanting the constructors' layout must pass yyyy-MM-dd HH:mm:ss text itself.
	 */
	public void setSendTime(String sendTime) {
		SendTime = sendTime;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getMsgStatus() {
		return MsgStatus;
	}

	public void setMsgStatus(String msgStatus) {
		MsgStatus = msgStatus;
	}

	@Override
	public String toString() {
		return "ChatMessage{" +
				"GroupId='" + GroupId + '\'' +
				", MsgId='" + MsgId + '\'' +
				", SendUser='" + SendUser + '\'' +
				", SendToGroupId='" + SendToGroupId + '\'' +
				", MsgType='" + MsgType + '\'' +
				", MsgContent='" + MsgContent + '\'' +
				", ExtMsgContent='" + ExtMsgContent + '\'' +
				", AudioLength='" + AudioLength + '\'' +
				", FileName='" + FileName + '\'' +
				", LatAndLog='" + LatAndLog + '\'' +
				", SendTime='" + SendTime + '\'' +
				", CreateTime='" + CreateTime + '\'' +
				", MsgStatus='" + MsgStatus + '\'' +
				'}';
	}
}
