/*
 * Holds one brand entry parsed by Gson from the brand list JSON. The fragment shows BrandName in
 * the picker and stores BrandNumber as the new device's sBrand.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting.infrared;

public class InfraredBrand {
	// Field names match the keys of the brand list JSON.

	private String BrandName;
	/**
	 * An int field, so it stays 0 when the JSON lacks the key.
	 */
	private int BrandNumber;
	private int ApplianceNumber;
	private String HomeApplianceTypeName;

	public String getBrandName() {
		return BrandName;
	}

	public void setBrandName(String BrandName) {
		this.BrandName = BrandName;
	}

	public int getBrandNumber() {
		return BrandNumber;
	}

	public void setBrandNumber(int BrandNumber) {
		this.BrandNumber = BrandNumber;
	}

	public int getApplianceNumber() {
		return ApplianceNumber;
	}

	public void setApplianceNumber(int ApplianceNumber) {
		this.ApplianceNumber = ApplianceNumber;
	}

	public String getHomeApplianceTypeName() {
		return HomeApplianceTypeName;
	}

	public void setHomeApplianceTypeName(String HomeApplianceTypeName) {
		this.HomeApplianceTypeName = HomeApplianceTypeName;
	}
}
