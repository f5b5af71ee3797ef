/*
 * Turns every failure path of a Connect API call into a report on one exception callback, so
 * subclasses handle only success. Transport failures, server errors, other HTTP errors and
 * unauthorized responses each take their own branch, and the final methods keep subclasses from
 * changing this mapping.
 */
package com.garnevo.skewer.connect;

import com.garnevo.skewer.account.ManagedAccountApiCallback;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.XflagExceptionCallback;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

abstract class ConnectApiCallback<T> extends ManagedAccountApiCallback<T> {

    public final XflagExceptionCallback exceptionCallback;

    public ConnectApiCallback(XflagExceptionCallback callback) {
        this.exceptionCallback = callback;
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        // An IOException means no usable response arrived and is reported as code 2; any other
        // throwable becomes code 1 with the cause kept.
        if (t instanceof IOException) {
            exceptionCallback.onFail(new XflagConnectException(
                    2, "cannot call connect api"));
        } else {
            exceptionCallback.onFail(new XflagConnectException(
                    1, t));
        }
    }

    @Override
    public final void onHttpError(Call<T> call, Response<T> response) {
        // Status 500 and above gives code 305 with the status in the text, so 503 yields "connect
        // api returns 503"; lower statuses are decoded from the error body.
        if (response.raw().code() >= 500) {
            exceptionCallback.onFail(new XflagConnectException(
                    305,
                    "connect api returns " + response.raw().code()));
        } else {
            exceptionCallback.onFail(
                    XflagConnectException.fromErrorResponse(response.errorBody()));
        }
    }

    @Override
    public final void onUnauthorized(Call<T> call, XflagTokenException e) {
        // The base handling runs first, then the token exception is reported as is, not wrapped.
        super.onUnauthorized(call, e);
        exceptionCallback.onFail(e);
    }

}
