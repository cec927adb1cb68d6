/*
 * Holds a count NewNetDiagnoseNum with a Msg and a Url string, as a Serializable bean filled by
 * the constructor or by setters.
 */
package com.calvidor.mhub.netdoctor.lib.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so any field change alters the derived id.
 */
public class MsgSummary implements Serializable{
	private int NewNetDiagnoseNum;
	private String Msg;
	private String Url;
	

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public MsgSummary(){
		
	}

	public MsgSummary(int newNetDiagnoseNum, String msg, String Url) {
		super();
		NewNetDiagnoseNum = newNetDiagnoseNum;
		Msg = msg;
		// The parameter Url shares the field name, so this. is required.
		this.Url=Url;
	}

	@Override
	public String toString() {
		return "MsgSummary [NewNetDiagnoseNum=" + NewNetDiagnoseNum + ", Msg="
				+ Msg + ", Url=" + Url + "]";
	}

	public int getNewNetDiagnoseNum() {
		return NewNetDiagnoseNum;
	}

	public void setNewNetDiagnoseNum(int newNetDiagnoseNum) {
		NewNetDiagnoseNum = newNetDiagnoseNum;
	}

	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}
}
