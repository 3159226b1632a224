/*
 * Wraps a single file path string with a getter and setter.
 */
package com.rentelix.net.webJson;

public class ResourceList {
	private String sFilePath;

	public String getsFilePath() {
		return sFilePath;
	}

	public void setsFilePath(String sFilePath) {
		this.sFilePath = sFilePath;
	}
	
}
