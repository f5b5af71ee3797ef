/*
 * Pairs each login and payment error with a string code and a Traditional Chinese description;
 * 1xxx codes cover connection and login, and 2xxx codes cover payment and SSL checking.
 */
package com.solnonia.pt.gamecashflow.constant;

public enum ErrCode {
	CONNECTION_FAIL("1001", "連線失敗"),
	FAIL_LOGIN("1002", "登入失敗"),
	CANCEL_LOGIN("1003", "使用者取消登入"),
	FAIL_LOGOUT("1004", "登出失敗"),
	FAIL_PAY("2001", "付款失敗"),
	CANCEL_PAY("2002", "使用者取消付款"),
	FAIL_SSL_CHECKING("2003", "SSL憑證檢查失敗");

	private final String errCode;
	private final String errDesc;

	ErrCode(String errCode, String errDesc) {
		this.errCode = errCode;
		this.errDesc = errDesc;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrDesc() {
		return errDesc;
	}
}
