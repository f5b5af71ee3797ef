// Stand-in for the operator's SSO library (com.solnonia.android.ssoutil, not served): the sign-in
// listener.
package com.solnonia.android.ssoutil;

public interface TWMAuthListener {
	void onComplete(LoginData loginData);

	void onError(int errorCode, String errorMsg, Throwable e);

	void onLogout(int status);
}
