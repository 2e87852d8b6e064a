/*
 * Immutable holder for one conversation row: nickname, latest content and unread message count.
 */
package com.im.xinliao.bean;

/**
 * 消息会话
 */
public class MsgListEntity {

	private String nickname;
	private String content;
	private int msgNum;

	public MsgListEntity(String nickname, String content, int msgNum) {
		this.nickname = nickname;
		this.content = content;
		this.msgNum = msgNum;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public int getMsgNum() {
		return msgNum;
	}
}
