/*
 * Adapts Retrofit callback outcomes into errors sent to the caller's callback, leaving only
 * onSuccess for subclasses. An IOException becomes code 2, any other throwable code 1, and an HTTP
 * error code 202 with the status in the message. Auth failures are passed on after the parent
 * handles them.
 */
package com.garnevo.skewer.backup;

import com.garnevo.skewer.account.ManagedAccountApiCallback;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.XflagExceptionCallback;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

abstract class BackupApiCallback<T> extends ManagedAccountApiCallback<T> {

    public final XflagExceptionCallback callback;

    public BackupApiCallback(XflagExceptionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        if (t instanceof IOException) {
            callback.onFail(new XflagBackupException(2,
                    "cannot call backup api"));
        } else {
            callback.onFail(new XflagBackupException(1, t));
        }
    }

    @Override
    public final void onHttpError(Call<T> call, Response<T> response) {
        StringBuilder message = new StringBuilder()
                .append("api server returns")
                .append(' ')
                .append(response.raw().code());

        callback.onFail(new XflagBackupException(202, message.toString()));
    }

    @Override
    public final void onUnauthorized(Call<T> call, XflagTokenException e) {
        // The parent's handling runs first, then the caller receives the same token exception
        // unchanged.
        super.onUnauthorized(call, e);
        callback.onFail(e);
    }
}
