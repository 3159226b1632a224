/*
 * Lazily created, process-wide holder for one OnModidySosPhoneListener, so one part of the app can
 * register it and another can fetch it through getInstance.
 */
package com.rentelix.garvatia.interf;

public class GarvatiaInterface {

	private static GarvatiaInterface instance;
	private OnModidySosPhoneListener modidySosPhoneListener;
	
	public OnModidySosPhoneListener getModidySosPhoneListener() {
		return modidySosPhoneListener;
	}

	public void setModidySosPhoneListener(OnModidySosPhoneListener modidySosPhoneListener) {
		this.modidySosPhoneListener = modidySosPhoneListener;
	}

	public synchronized static GarvatiaInterface getInstance(){
		if (instance == null) {
			instance = new GarvatiaInterface();
		}
		return instance;
	}
}
