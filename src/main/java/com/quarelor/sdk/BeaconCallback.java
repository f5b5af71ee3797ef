/*
 * Generic result callback: onSuccess receives the value of type T, and onError receives the
 * failure.
 */
package com.quarelor.sdk;

public interface BeaconCallback<T> {
	void onSuccess(T result);
	void onError(Throwable e);
}
