/*
 * Plain data holder pairing an appliance number with a home appliance type name, set and read only
 * through its getters and setters, with no checks on either value.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting.infrared;

public class InfraredType {
	private int ApplianceNumber;
	private String HomeApplianceTypeName;

	public int getApplianceNumber() {
		return ApplianceNumber;
	}

	public void setApplianceNumber(int applianceNumber) {
		ApplianceNumber = applianceNumber;
	}

	public String getHomeApplianceTypeName() {
		return HomeApplianceTypeName;
	}

	public void setHomeApplianceTypeName(String homeApplianceTypeName) {
		HomeApplianceTypeName = homeApplianceTypeName;
	}

}
