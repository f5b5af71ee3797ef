/*
 * Flattens a login result into plain values: the full constructors keep the user id and name, the
 * code string, the token string and its type, not the model objects themselves. The one-argument
 * form carries only a return code for results without a user.
 */
package com.solnonia.login.model;

import com.solnonia.login.constant.IdentityType;

import java.io.Serializable;

/**
 * The result handed to LoginCallback.onComplete: "0" with the user, auth code and token, or a
 * return code alone (such as "11" for a cancel).
 */
public class TWMLoginData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String retCode;
	private String userId;
	private String userName;
	private String authCode;
	private String token;
	private IdentityType loginType = IdentityType.NONE;
	private Boolean isFirstTime = Boolean.FALSE;

	/**
	 * Only the return code is set; user id, name, auth code and token stay null, the type stays
	 * NONE and isFirstTime stays FALSE.
	 */
	public TWMLoginData(String retCode) {
		this.retCode = retCode;
	}

	public TWMLoginData(UserInfo userInfo, AuthCode authCode, AccessToken accessToken, String retCode) {
		this(userInfo, authCode, accessToken, retCode, Boolean.FALSE);
	}

	/**
	 * All three model arguments must be non-null, since each one is read here.
	 */
	public TWMLoginData(UserInfo userInfo, AuthCode authCode, AccessToken accessToken, String retCode, Boolean isFirstTime) {
		this.retCode = retCode;
		this.userId = userInfo.getUserId();
		this.userName = userInfo.getUserName();
		this.authCode = authCode.getCode();
		this.token = accessToken.getToken();
		this.loginType = accessToken.getType();
		this.isFirstTime = isFirstTime;
	}

	public String getRetCode() {
		return retCode;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getToken() {
		return token;
	}

	public IdentityType getLoginType() {
		return loginType;
	}

	/**
	 * Returns a Boolean object, which is null when the five-argument constructor was given null.
	 */
	public Boolean isFirstTime() {
		return isFirstTime;
	}
}
