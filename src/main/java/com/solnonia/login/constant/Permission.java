/*
 * Android permissions as enum constants. toString yields the full manifest name, such as
 * android.permission.INTERNET, so a constant can stand wherever that name string is expected.
 */
package com.solnonia.login.constant;

public enum Permission {
	INTERNET("android.permission.INTERNET"),
	ACCESS_NETWORK_STATE("android.permission.ACCESS_NETWORK_STATE"),
	READ_PHONE_STATE("android.permission.READ_PHONE_STATE"),
	READ_SMS("android.permission.READ_SMS"),
	RECEIVE_SMS("android.permission.RECEIVE_SMS"),
	WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE");

	private final String name;

	Permission(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
