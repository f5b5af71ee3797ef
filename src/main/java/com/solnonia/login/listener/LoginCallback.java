/*
 * Callback for a login run: onComplete gets the result data, onError a code, message and
 * throwable, and onLogout a status.
 */
package com.solnonia.login.listener;

import com.solnonia.login.model.TWMLoginData;

public interface LoginCallback {
	public enum callBackType {
		ONCOMPLETE, ONERROR, ONLOGOUT
	};

	void onComplete(TWMLoginData loginData);

	void onError(int errorCode, String errorMsg, Throwable throwable);

	void onLogout(int status);
}
