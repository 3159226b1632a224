/*
 * Callback pair fired when a menu opens or closes.
 */
package com.rentelix.garvatia.interf;

public interface OnChangeMenuListener{
	
	public void onOpenMenu();
	
	public void onCloseMenu();
}
