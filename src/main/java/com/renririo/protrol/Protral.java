/*
 * Base of Client and Server holding one proxy flag, which Client's connect checks to choose its
 * addressing.
 */
package com.renririo.protrol;

public class Protral {

	private boolean isProxy = false;

	public boolean isProxy() {
		return isProxy;
	}

	public void setProxy(boolean isProxy) {
		this.isProxy = isProxy;
	}

}
