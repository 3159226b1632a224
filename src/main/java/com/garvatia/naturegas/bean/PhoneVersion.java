/*
 * Plain data holder of six String fields with getters and setters, carried in a list by
 * CheckVersionBean.
 */
package com.garvatia.naturegas.bean;

public class PhoneVersion {
	private String id;
	/**
	 * The version is a String, so ordering versions with compareTo is lexical: for example "10"
	 * sorts before "9".
	 */
	private String phoneVersion;
	private String type;
	/**
	 * The date is kept as an unparsed String.
	 */
	private String phoneVersionCreateDate;
	private String comments;
	/**
	 * Held as a String rather than a boolean; no conversion happens here.
	 */
	private String stillUse;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhoneVersion() {
		return phoneVersion;
	}

	public void setPhoneVersion(String phoneVersion) {
		this.phoneVersion = phoneVersion;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPhoneVersionCreateDate() {
		return phoneVersionCreateDate;
	}

	public void setPhoneVersionCreateDate(String phoneVersionCreateDate) {
		this.phoneVersionCreateDate = phoneVersionCreateDate;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getStillUse() {
		return stillUse;
	}

	public void setStillUse(String stillUse) {
		this.stillUse = stillUse;
	}

}
