/*
 * Holds a login, password and currency identifier given at construction and exposes them only
 * through getters.
 */
package com.ua.velvabex.model.internal;

public class Register {
	private String mLogin;
	private String mPassword;
    private String mCurrency;

    public String getCurrency() {
        return mCurrency;
    }

    /**
     * The currencyGuid argument is stored unchanged and returned by getCurrency.
     */
    public Register(String login, String password, String currencyGuid) {
		mLogin = login;
		mPassword = password;
        mCurrency = currencyGuid;
	}

	public String getLogin() {
		return mLogin;
	}

	public String getPassword() {
		return mPassword;
	}
}
