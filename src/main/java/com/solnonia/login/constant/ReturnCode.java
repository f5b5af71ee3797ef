/*
 * Login return codes whose toString gives the code string: "0" for OK and "1" or "2" for the
 * failures.
 */
package com.solnonia.login.constant;

public enum ReturnCode {
	OK("0"),
	LOGIN_FAIL("1"),
	LOGIN_USER_NOT_LEGAL("2");

	private final String code;

	ReturnCode(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
