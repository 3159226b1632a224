/*
 * Holds one binding row with two code and hole pairs, sHCode with iHole and sBHCodec with iBHole,
 * plus two extension strings.
 */
package com.rentelix.net.table;

public class Spdt {
	private String iDCID;   //电器界面模板绑定ID 必须为正整数
	private String sHCode;
	/**
	 * As a primitive int, iHole defaults to 0, so an unset hole cannot be told apart from hole 0.
	 */
	private int iHole;
	private String sBHCodec;
	/**
	 * Same default as iHole: 0 when never set.
	 */
	private int iBHole;
	/**
	 * No default value, unlike the "无" used in areaType, so ext1 and ext2 start as null.
	 */
	private String ext1;
	private String ext2;

	public String getiDCID() {
		return iDCID;
	}

	public void setiDCID(String iDCID) {
		this.iDCID = iDCID;
	}

	public String getsHCode() {
		return sHCode;
	}

	public void setsHCode(String sHCode) {
		this.sHCode = sHCode;
	}

	public int getiHole() {
		return iHole;
	}

	public void setiHole(int iHole) {
		this.iHole = iHole;
	}

	public String getsBHCodec() {
		return sBHCodec;
	}

	public void setsBHCodec(String sBHCodec) {
		this.sBHCodec = sBHCodec;
	}

	public int getiBHole() {
		return iBHole;
	}

	public void setiBHole(int iBHole) {
		this.iBHole = iBHole;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}
}
