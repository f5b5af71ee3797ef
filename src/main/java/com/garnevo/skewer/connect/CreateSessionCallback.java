package com.garnevo.skewer.connect;

import com.garnevo.skewer.util.XflagExceptionCallback;

/**
 * A callback interface of /connect/session.
 */
public interface CreateSessionCallback extends XflagExceptionCallback {
    /**
     * Called when a session code is issued successfully.
     *
     * @param code A session code.
     */
    void onSuccess(String code);
}
