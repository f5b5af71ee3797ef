package com.garnevo.skewer.net;

import com.garnevo.skewer.token.XflagTokenException;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A retrofit2 callback designed for the platform API.
 *
 * @param <T> The response type
 */
public abstract class ApiCallback<T> implements Callback<T> {

    /**
     * Handle an unsuccessful response. If the status code is 403 (Forbidden) and the error code
     * parsed from the error body is not 3, this callback will be invoked.
     *
     * Otherwise this callback will not be called. Instead, {@link #onHttpError(Call, Response)}
     * will be called.
     */
    public abstract void onUnauthorized(Call<T> call, XflagTokenException error);

    /**
     * Handle an unsuccessful response that is not handled by {@link #onUnauthorized(Call, XflagTokenException)}.
     */
    public abstract void onHttpError(Call<T> call, Response<T> response);

    /**
     * Handle a successful response.
     */
    public abstract void onSuccess(Call<T> call, Response<T> response);

    /**
     * Each response reaches exactly one of onSuccess, onUnauthorized or onHttpError. Retrofit's
     * onFailure, for calls with no response, is still left for subclasses to implement.
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(call, response);
            return;
        }
        // The error body is parsed for every unsuccessful response, even one that ends in
        // onHttpError.
        final XflagTokenException tokenException = XflagTokenException.fromErrorResponse(response.errorBody());
        // A 403 whose parsed code is 3 goes to onHttpError, as does every other status.
        if (response.code() == HttpURLConnection.HTTP_FORBIDDEN && tokenException.getCode() != 3) {
            onUnauthorized(call, tokenException);
            return;
        }
        onHttpError(call, response);
    }
}
