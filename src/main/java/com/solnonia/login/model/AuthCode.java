/*
 * An authorization code with an expiry, saved to and restored from a Bundle through
 * AuthCodeCachingOperator and CachingOperator; a null code becomes "" and a null expiry a
 * far-future date.
 */
package com.solnonia.login.model;

import android.os.Bundle;

import com.solnonia.login.operator.AuthCodeCachingOperator;
import com.solnonia.login.operator.CachingOperator;

import java.io.Serializable;
import java.util.Date;

public class AuthCode implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String code;
	private final Date expires;

	public AuthCode(String code) {
		this(code, null);
	}

	/**
	 * A code given without an expiration date stays until the server refuses it.
	 */
	public AuthCode(String code, Date expires) {
		this.code = code == null ? "" : code;
		// The far-future date is also written to the Bundle, so a saved code keeps it when
		// restored.
		this.expires = expires == null ? new Date(Long.MAX_VALUE) : expires;
	}

	public static AuthCode createEmptyCode() {
		return new AuthCode("");
	}

	public static AuthCode createFromCache(Bundle bundle) {
		return new AuthCode(AuthCodeCachingOperator.getAuthCode(bundle), CachingOperator.getExpirationDate(bundle));
	}

	public Bundle toCacheBundle() {
		Bundle bundle = new Bundle();
		AuthCodeCachingOperator.putAuthCode(bundle, code);
		CachingOperator.putExpirationDate(bundle, expires);
		return bundle;
	}

	public boolean isValid() {
		// Valid only when the code is non-empty and its expiry is strictly after now.
		return code.length() > 0 && expires.after(new Date());
	}

	public String getCode() {
		return code;
	}
}
