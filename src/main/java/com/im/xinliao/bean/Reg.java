/*
 * Immutable holder for the six columns that getReg reads from one reg row. The other reg columns
 * are never loaded into it.
 */
package com.im.xinliao.bean;

/**
 * 保存的登录记录
 */
public class Reg {

	private String ruid;
	private String rpassword;
	private int rsex;
	private String rphone;
	private int rlogintype;
	private String ropenid;

	public Reg(String ruid, String rpassword, int rsex, String rphone,
			int rlogintype, String ropenid) {
		this.ruid = ruid;
		this.rpassword = rpassword;
		this.rsex = rsex;
		this.rphone = rphone;
		this.rlogintype = rlogintype;
		this.ropenid = ropenid;
	}

	public String getRuid() {
		return ruid;
	}

	public String getRpassword() {
		return rpassword;
	}

	public int getRsex() {
		return rsex;
	}

	public String getRPhone() {
		return rphone;
	}

	public int getRlogintype() {
		return rlogintype;
	}

	public String getRopenid() {
		return ropenid;
	}
}
