/*
 * Immutable holder for one puid read from the recommend table.
 */
package com.im.xinliao.bean;

/**
 * 推荐人
 */
public class Recommend {

	private String puid;

	public Recommend(String puid) {
		this.puid = puid;
	}

	public String getPuid() {
		return puid;
	}
}
