/*
 * Gives each login step a fixed integer code, from 1001 for LOGIN up to 1006 for COUNTRY_CODE.
 */
package com.solnonia.login.constant;

public enum RequestCode {
	LOGIN(1001),
	FB_LOGIN(1002),
	SSO_LOGIN(1003),
	ENTRY_PHONE(1004),
	VERIFY_SMS(1005),
	COUNTRY_CODE(1006);

	private final int requestCode;

	RequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}
}
