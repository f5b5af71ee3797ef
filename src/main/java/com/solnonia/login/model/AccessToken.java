/*
 * Holds a login access token with its identity type, expiry and last refresh time, and moves it to
 * and from a Bundle through the caching operators so it can be saved and restored. The constructor
 * replaces every null with a default, so the getters and toCacheBundle never see null fields.
 */
package com.solnonia.login.model;

import android.os.Bundle;

import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.operator.CachingOperator;
import com.solnonia.login.operator.TokenCachingOperator;

import java.io.Serializable;
import java.util.Date;

public class AccessToken implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A token given without an expiration date never expires on the client.
	 */
	private static final Date NEVER_EXPIRES = new Date(Long.MAX_VALUE);

	private final String token;
	private final Date expires;
	private final IdentityType type;
	private final Date lastRefresh;

	public AccessToken(String token, Date expires, IdentityType type, Date lastRefresh) {
		this.token = token == null ? "" : token;
		// A null expiry becomes NEVER_EXPIRES, so a token restored from a Bundle with no
		// expiration entry (read back as null) stays valid for as long as it is non-empty.
		this.expires = expires == null ? NEVER_EXPIRES : expires;
		this.type = type == null ? IdentityType.NONE : type;
		// A null refresh time is taken as the moment of construction.
		this.lastRefresh = lastRefresh == null ? new Date() : lastRefresh;
	}

	public static AccessToken createEmptyToken() {
		return new AccessToken("", null, IdentityType.NONE, null);
	}

	public static AccessToken createFromCache(Bundle bundle) {
		String token = TokenCachingOperator.getToken(bundle);
		return new AccessToken(token, CachingOperator.getExpirationDate(bundle),
				TokenCachingOperator.getType(bundle), CachingOperator.getLastRefreshDate(bundle));
	}

	/**
	 * The date puts reject null, which the constructor's defaults rule out.
	 */
	public Bundle toCacheBundle() {
		Bundle bundle = new Bundle();
		TokenCachingOperator.putToken(bundle, token);
		TokenCachingOperator.putType(bundle, type);
		CachingOperator.putExpirationDate(bundle, expires);
		CachingOperator.putLastRefreshDate(bundle, lastRefresh);
		return bundle;
	}

	/**
	 * Valid while the token is non-empty and not yet expired.
	 */
	public boolean isValid() {
		// An empty token is invalid whatever its expiry, and an expiry equal to now is already
		// invalid because after is strict.
		return token.length() > 0 && expires.after(new Date());
	}

	public String getToken() {
		return token;
	}

	public IdentityType getType() {
		return type;
	}
}
