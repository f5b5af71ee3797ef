/*
 * Names the login requests; toString gives each one's path string, such as "verifySms" for
 * VERIFY_SMS, rather than the constant's name.
 */
package com.solnonia.login.constant;

public enum RequestBehavior implements Behavior {
	PREPARE_LOGIN("prepareLogin"),
	START_LOGIN("startLogin"),
	IS_NET_IN("isNetIn"),
	ENTRY_PHONE("entryPhone"),
	VERIFY_SMS("verifySms"),
	VERIFY_AUTH_CODE("verifyAuthCode"),
	LOG_OUT("logout");

	private final String path;

	RequestBehavior(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return path;
	}
}
