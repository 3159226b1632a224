/*
 * Pairs an area name with its devices; the empty constructor leaves both null.
 */
package com.rentelix.garvatia.base;

import java.util.List;

public class Area {
	public String name;
	public List<Device> devices;

	public Area(){
		
	}
	public Area(String n,List<Device> d){
		this.name = n;
		this.devices = d;
	}
}
