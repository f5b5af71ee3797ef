/*
 * Paths of the payment and ad requests, returned by toString; NONE has no path.
 */
package com.solnonia.pt.gamecashflow.model;

import com.solnonia.login.constant.Behavior;

public enum CashRequestBehavior implements Behavior {
	NONE(""),
	PAY("payment/pay"),
	CANCEL("payment/cancel"),
	APP_CHECK("ad/appCheck"),
	REQUESTAD("ad/request");

	private final String path;

	CashRequestBehavior(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return path;
	}
}
