/*
 * Stores the active endpoint provider in a static field that defaults to production. The getters
 * read the auth, API and token URLs from that provider. Endpoint supplies fixed pairs of URLs, and
 * other code can install its own provider through setEndpoint or by assigning the field directly.
 * The token URL is derived from the API endpoint and is not stored.
 */
package com.garnevo.skewer.net;

import android.app.Application;

import androidx.annotation.NonNull;

import com.garnevo.skewer.XflagEnvironment;

public class Environment {

	/**
	 * Implementations must return endpoints without a trailing slash, because getTokenEndpoint
	 * appends "/token" directly; a trailing slash would give "//token".
	 */
	public interface EndpointProvider {
		/**
		 * @return the auth endpoint, does not have a trailing '/' (slash)
		 */
		String getAuthEndpoint2();

		/**
		 * @return the API endpoint, does not have a trailing '/' (slash)
		 */
		String getApiEndpoint2();
	}

	/**
	 * Each constant pairs an API base with an OAuth auth URL; two of the staging constants share
	 * the same API base and differ only in their auth URL.
	 */
	public enum Endpoint implements EndpointProvider {
		STAGING("https://api-staging.platform.example",
				"https://accounts-staging.platform.example/oauth2/auth"),
		SANDBOX("https://api-sandbox.platform.example",
				"https://accounts-sandbox.platform.example/oauth2/auth"),
		PRODUCTION("https://api.platform.example",
				"https://accounts.platform.example/oauth2/auth"),
		CHINA_STAGING("https://api-staging.platform.example",
				"https://accounts-cn-staging.platform.example/oauth2/auth"),
		CHINA_PRODUCTION("https://api.platform-cn.example",
				"https://accounts.platform-cn.example/oauth2/auth");

		public final String apiEndpoint;
		public final String authEndpoint;

		Endpoint(String apiEndpoint, String authEndpoint) {
			this.apiEndpoint = apiEndpoint;
			this.authEndpoint = authEndpoint;
		}

		@Override
		public final String getAuthEndpoint2() {
			return authEndpoint;
		}

		@Override
		public final String getApiEndpoint2() {
			return apiEndpoint;
		}

	}
	/**
	 * This field is public and mutable, so assigning it directly changes every getter just as
	 * setEndpoint does.
	 */
	public static EndpointProvider endpointProvider = Endpoint.PRODUCTION;

	@NonNull
	public static String getAuthEndpoint() {
		return endpointProvider.getAuthEndpoint2();
	}

	@NonNull
	public static String getApiEndpoint() {
		return endpointProvider.getApiEndpoint2();
	}

	@NonNull
	public static String getTokenEndpoint() {
		// Reads the field once, so the method uses a single provider from start to finish. With
		// PRODUCTION this gives the API base plus "/token".
		EndpointProvider provider = endpointProvider;
		return provider.getApiEndpoint2() + "/token";
	}

	/**
	 * The new provider applies to every later getter call.
	 */
	public static synchronized void setEndpoint(@NonNull EndpointProvider provider) {
		endpointProvider = provider;
	}

	public static void init(Application application, XflagEnvironment environment) {
		// This entry point always fails with a NullPointerException.
		throw new NullPointerException();
	}
}
