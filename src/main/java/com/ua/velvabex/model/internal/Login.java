/*
 * Holds a login and password pair exactly as given, with no checks or changes.
 */
package com.ua.velvabex.model.internal;

public class Login {
	private String mLogin;
	private String mPassword;

	public Login(String login, String password) {
		mLogin = login;
		mPassword = password;
	}

	public String getLogin() {
		return mLogin;
	}

	public String getPassword() {
		return mPassword;
	}
}
