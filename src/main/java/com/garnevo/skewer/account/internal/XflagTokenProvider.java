package com.garnevo.skewer.account.internal;

import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.token.XflagTokenException;

/**
 * Obtains Xflag account tokens.
 */
public interface XflagTokenProvider {
    /**
     * Receives the outcome of a token request. LoginActivity's implementation finishes the
     * activity in either case.
     */
    interface Callback {
        /**
         * Callback for {@link XflagTokenProvider} success.
         */
        void onSuccess(XflagAccount account);

        /**
         * Callback for {@link XflagTokenProvider} failure.
         */
        void onFail(XflagTokenException e);
    }
}
