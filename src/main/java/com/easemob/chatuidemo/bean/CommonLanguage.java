/*
 * Holds one phrase record as a mutable, serializable bean. The record has text content, integer
 * ids, a delete flag and three time values kept as plain strings. The constructors and setters
 * store values unchanged, with no parsing or checks, and the getters return them as stored.
 */
package com.easemob.chatuidemo.bean;

import java.io.Serializable;

/**
 * 常用短语
 *
 */
public class CommonLanguage implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String CreateTime;	
	private int IsDelete;
	
	private int DrId;
	private int PhraseId;
	
	private String EndCreateTime;
	private String StartCreateTime;
	private String Content;
	/**
	 * Leaves both ids and the delete flag at 0 and all four strings null until the setters are
	 * called.
	 */
	public CommonLanguage() {
		super();
	}
	/**
	 * Arguments are positional and each is assigned to its field directly. drId and phraseId are
	 * adjacent ints, so a call that passes them swapped still compiles and silently mixes the two
	 * ids.
	 */
	public CommonLanguage(String createTime, int isDelete, int drId,
			int phraseId, String endCreateTime, String startCreateTime,
			String content) {
		super();
		CreateTime = createTime;
		IsDelete = isDelete;
		DrId = drId;
		PhraseId = phraseId;
		EndCreateTime = endCreateTime;
		StartCreateTime = startCreateTime;
		Content = content;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public int getIsDelete() {
		return IsDelete;
	}
	public void setIsDelete(int isDelete) {
		IsDelete = isDelete;
	}
	public int getDrId() {
		return DrId;
	}
	public void setDrId(int drId) {
		DrId = drId;
	}
	public int getPhraseId() {
		return PhraseId;
	}
	public void setPhraseId(int phraseId) {
		PhraseId = phraseId;
	}
	public String getEndCreateTime() {
		return EndCreateTime;
	}
	public void setEndCreateTime(String endCreateTime) {
		EndCreateTime = endCreateTime;
	}
	public String getStartCreateTime() {
		return StartCreateTime;
	}
	public void setStartCreateTime(String startCreateTime) {
		StartCreateTime = startCreateTime;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	@Override
	public String toString() {
		// Lists every field, and a null string prints as the text null.
		return "CommonLanguage [CreateTime=" + CreateTime + ", IsDelete="
				+ IsDelete + ", DrId=" + DrId + ", PhraseId=" + PhraseId
				+ ", EndCreateTime=" + EndCreateTime + ", StartCreateTime="
				+ StartCreateTime + ", Content=" + Content + "]";
	}
}
