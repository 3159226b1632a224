/*
 * Immutable pair of a picture path and a request code; SelectPicForBg posts it with an empty path
 * when the default background is restored.
 */
package com.rentelix.garvatia.event;

/**
 * 选好图片，requestCode 区分来源
 */
public class EventTakePicSucess {
	private String path;
	private int requestCode;

	public EventTakePicSucess(String path, int requestCode) {
		this.path = path;
		this.requestCode = requestCode;
	}

	public String getPath() {
		return path;
	}

	public int getRequestCode() {
		return requestCode;
	}
}
