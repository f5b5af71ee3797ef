package com.solnonia.login;

import android.app.Activity;

import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.listener.LoginCallback;

/**
 * One login or logout call: the activity that started it, its callback, and the identity that an
 * earlier failed auth-code check recorded for the next login to match.
 */
public class AuthorizationRequest {
	private final Activity activity;
	private final StartActivityDelegate startActivityDelegate;
	private LoginCallback callback;
	private IdentityType verifyType = IdentityType.NONE;
	private String verifyUserId;

	public AuthorizationRequest(final Activity activity) {
		this.activity = activity;
		this.startActivityDelegate = new StartActivityDelegate() {
			@Override
			public Activity getActivityContext() {
				return activity;
			}
		};
	}

	public Activity getActivityContext() {
		return activity;
	}

	public StartActivityDelegate getStartActivityDelegate() {
		return startActivityDelegate;
	}

	public LoginCallback getCallback() {
		return callback;
	}

	public AuthorizationRequest setCallback(LoginCallback callback) {
		this.callback = callback;
		return this;
	}

	public IdentityType getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(IdentityType verifyType) {
		this.verifyType = verifyType;
	}

	public String getVerifyUserId() {
		return verifyUserId;
	}

	public void setVerifyUserId(String verifyUserId) {
		this.verifyUserId = verifyUserId;
	}

	public interface StartActivityDelegate {
		Activity getActivityContext();
	}
}
