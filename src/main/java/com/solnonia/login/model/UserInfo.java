/*
 * A user's id, name and identity id, written to and read from a Bundle through
 * UserInfoCachingOperator so the user can be cached and restored.
 */
package com.solnonia.login.model;

import android.os.Bundle;

import com.solnonia.login.operator.UserInfoCachingOperator;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String userId;
	private final String userName;
	private final String identityId;

	/**
	 * Null values are kept as empty strings, so an unknown user id reads as "".
	 */
	public UserInfo(String userId, String userName, String identityId) {
		this.userId = userId == null ? "" : userId;
		this.userName = userName == null ? "" : userName;
		this.identityId = identityId == null ? "" : identityId;
	}

	/**
	 * Same result as passing three nulls to the constructor.
	 */
	public static UserInfo createEmptyUserInfo() {
		return new UserInfo("", "", "");
	}

	/**
	 * Any null read from the Bundle becomes an empty string through the constructor, so a restored
	 * user never has null fields.
	 */
	public static UserInfo createFromCache(Bundle bundle) {
		return new UserInfo(UserInfoCachingOperator.getUserId(bundle), UserInfoCachingOperator.getUserName(bundle),
				UserInfoCachingOperator.getIdentityId(bundle));
	}

	/**
	 * Writes the three fields into a fresh Bundle in the form createFromCache reads back.
	 */
	public Bundle toCacheBundle() {
		Bundle bundle = new Bundle();
		UserInfoCachingOperator.putUserId(bundle, userId);
		UserInfoCachingOperator.putUserName(bundle, userName);
		UserInfoCachingOperator.putIdentityId(bundle, identityId);
		return bundle;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getIdentityId() {
		return identityId;
	}
}
