/*
 * Holds one centre's id and display name as text. The id is the value that requests send back as
 * hospitalid.
 */
package com.alvatix.laiyivens.bean;

/**
 * One centre of GetHospitalList: its id (sent as hospitalid) and its display name.
 */
public class HospitalListBean {

	private String hospitalid;

	private String hospitalname;

	public String getHospitalid() {
		return hospitalid;
	}

	public String getHospitalname() {
		return hospitalname;
	}
}
