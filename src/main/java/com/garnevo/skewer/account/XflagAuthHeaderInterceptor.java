/*
 * Supplies the shared auth interceptor with the currently logged-in account as its token
 * generator, looked up from the XflagAccountProvider singleton on every call.
 */
package com.garnevo.skewer.account;

import androidx.annotation.Keep;
import androidx.annotation.VisibleForTesting;

import com.garnevo.account.shared.net.ApiTokenGenerator;
import com.garnevo.account.shared.net.AuthInterceptor;
import com.garnevo.skewer.net.RequestHashGenerator;

@Keep
public class XflagAuthHeaderInterceptor extends AuthInterceptor {
    private static final String TAG = "XflagAuthHeaderInterceptor";

    public XflagAuthHeaderInterceptor() {
        this(new RequestHashGenerator());
    }

    @VisibleForTesting
    public XflagAuthHeaderInterceptor(RequestHashGenerator requestHashGenerator) {
        super(requestHashGenerator);
    }

    /**
     * Maps an IllegalStateException from the provider lookup to a null generator, so no exception
     * escapes this method.
     */
    @Override
    public ApiTokenGenerator getHeaderGenerator() {
        try {
            return XflagAccountProvider.getInstance().getLogindAccount();
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
