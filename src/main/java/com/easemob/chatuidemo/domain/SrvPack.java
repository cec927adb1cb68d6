/*
 * Serializable service-pack record with an ID and a name, each with a getter and setter; the
 * fields hold 0 and null until they are set.
 */
package com.easemob.chatuidemo.domain;

import java.io.Serializable;

/**
 * 服务包
 */
public class SrvPack implements Serializable {
	/**
	 * A fixed serial version, so the class's serialized form does not depend on a computed value.
	 */
	private static final long serialVersionUID = 1L;
	private int SPInfoID;
	private String Name;

	public int getSPInfoID() {
		return SPInfoID;
	}

	public void setSPInfoID(int sPInfoID) {
		SPInfoID = sPInfoID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	@Override
	public String toString() {
		return "SrvPack [SPInfoID=" + SPInfoID + ", Name=" + Name + "]";
	}
}
