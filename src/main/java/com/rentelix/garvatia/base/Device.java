/*
 * Holds a device's name, type and node number as public strings.
 */
package com.rentelix.garvatia.base;

public class Device {
	public String name;
	public String type;
	public String nodenumber;
	
    public Device(){
    	
    }
}
