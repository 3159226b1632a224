/*
 * Holds a version check reply as two strings, type and comments, with plain getters and setters;
 * type is stored as text, not as a number.
 */
package com.rentelix.garvatia.bean;

/**
 * 版本检查的返回：type 2 可选升级，3 强制升级，comments 为升级内容
 */
public class CheckVersion {
	private String type;
	private String comments;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
