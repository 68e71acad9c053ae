package com.quarolia.plugin;

/**
 * Answer of the licence check: result 0 server error, 1 legal user, 2 not legal.
 */
public class UserInfo {
	private int result;
	private String userId;
	private String nickName;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
