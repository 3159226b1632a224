/*
 * Callback that receives a phone number through modifyPhoneBySos.
 */
package com.rentelix.garvatia.interf;

public interface OnModidySosPhoneListener {

	public void modifyPhoneBySos(String phone);
}
