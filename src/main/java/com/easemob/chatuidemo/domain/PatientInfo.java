/*
 * Holds a patient's id, name, image URL and list of linked group records, plus a first letter
 * derived from a spelling string. setFullSpell is the only method that assigns the first letter,
 * because its setter is private. Until that method gets a non-null value, firstLetter keeps the
 * char value 0.
 */
package com.easemob.chatuidemo.domain;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class PatientInfo implements Serializable {
	private static final long serialVersionUID = 1011762295567714399L;
	private int PatientID;
	private List<HxGroup> HxGroups;
	private String PatientName;
	private String ImgUrl;

	private char firstLetter;
	private String fullSpell;

	/**
	 * Non-static inner class, so each instance keeps a hidden reference to a PatientInfo. It has
	 * to be created from an existing one, as outer.new HxGroup(), and serializing it also
	 * serializes that outer object.
	 */
	public class HxGroup implements Serializable {
		private static final long serialVersionUID = 801737047941001061L;
		/**
		 * Fields are package-private, so code in this package can read and write them without the
		 * accessors.
		 */
		String GroupName;
		long RefPKID;
		String ImGroupId;

		public String getGroupName() {
			return GroupName;
		}

		public void setGroupName(String groupName) {
			GroupName = groupName;
		}

		public long getRefPKID() {
			return RefPKID;
		}

		public void setRefPKID(long refPKID) {
			RefPKID = refPKID;
		}

		public String getImGroupId() {
			return ImGroupId;
		}

		public void setImGroupId(String imGroupId) {
			ImGroupId = imGroupId;
		}

		@Override
		public String toString() {
			return "HxGroup [GroupName=" + GroupName + ", RefPKID=" + RefPKID
					+ ", ImGroupId=" + ImGroupId + "]";
		}

	}

	public int getPatientID() {
		return PatientID;
	}

	public void setPatientID(int patientID) {
		PatientID = patientID;
	}

	public List<HxGroup> getHxGroups() {
		return HxGroups;
	}

	public void setHxGroups(List<HxGroup> hxGroups) {
		HxGroups = hxGroups;
	}

	public String getPatientName() {
		return PatientName;
	}

	public void setPatientName(String patientName) {
		PatientName = patientName;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public char getFirstLetter() {
		return firstLetter;
	}

	/**
	 * Private so that firstLetter can only come from setFullSpell, which keeps the two fields
	 * consistent.
	 */
	private void setFirstLetter(char firstLetter) {
		this.firstLetter = firstLetter;
	}

	public String getFullSpell() {
		return fullSpell;
	}

	public void setFullSpell(String fullSpell) {
		// The raw value is stored first, and the else branch below may replace it with a
		// "#"-prefixed copy. A null argument clears fullSpell but leaves firstLetter as it was. An
		// empty string makes charAt(0) throw StringIndexOutOfBoundsException after fullSpell has
		// already been assigned.
		this.fullSpell = fullSpell;
		if (fullSpell != null) {
			char fLetter = fullSpell.toUpperCase(Locale.ENGLISH).charAt(0);
			// After uppercasing, only characters from 'A' up to 'Z' pass. For example, "li" gives
			// 'L'. Anything else, such as "3d", gives '#' and stores fullSpell as "#3d".
			if (fLetter >= 'A' && fLetter <= 'Z') {
				setFirstLetter(fLetter);
			} else {
				setFirstLetter('#');
				this.fullSpell = "#" + fullSpell;
			}
		}
	}

	@Override
	public String toString() {
		return "PatientInfo [PatientID=" + PatientID + ", HxGroups="
				+ HxGroups + ", PatientName=" + PatientName
				+ ", ImgUrl=" + ImgUrl + ", firstLetter=" + firstLetter
				+ ", fullSpell=" + fullSpell + "]";
	}

}
