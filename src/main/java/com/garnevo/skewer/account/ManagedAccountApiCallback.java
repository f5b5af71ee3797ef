/*
 * Account API callback that revokes the stored account when an unauthorized response carries token
 * error code 104; subclasses must implement onFailure.
 */
package com.garnevo.skewer.account;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;

import com.garnevo.skewer.net.ApiCallback;
import com.garnevo.skewer.token.XflagTokenException;

import retrofit2.Call;

@Keep
public abstract class ManagedAccountApiCallback<T> extends ApiCallback<T> {

    private static final String TAG = ManagedAccountApiCallback.class.getSimpleName();

    @CallSuper
    @Override
    public void onUnauthorized(Call<T> call, XflagTokenException tokenException) {
        if (tokenException == null || tokenException.getCode() != 104) {
            return;
        }

        // getInstance throws IllegalStateException before init, in which case there is no account
        // to revoke.
        try {
            XflagAccountProvider.getInstance().revokeAccount();
        } catch (IllegalStateException e) {
            // provider is not initialized
        }
    }

    @Override
    public abstract void onFailure(Call<T> call, Throwable t);
}
