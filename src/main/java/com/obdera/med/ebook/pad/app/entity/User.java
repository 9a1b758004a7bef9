/*
 * Row of the user table built by UserService.readUser. psw holds whatever string was stored, and
 * only the password can change after construction.
 */
package com.obdera.med.ebook.pad.app.entity;

/**
 * 本机保存的用户（密码为AES密文）
 */
public class User {
	private String uid;
	private String name;
	private String psw;

	public User(String uid, String name, String psw) {
		this.uid = uid;
		this.name = name;
		this.psw = psw;
	}

	public String getName() {
		return name;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}
}
