package com.garnevo.skewer.connect;

import com.garnevo.skewer.util.XflagExceptionCallback;

/**
 * A callback interface of disconnect.
 */
public interface DisconnectCallback extends XflagExceptionCallback {
    /**
     * Called when an account is disconnected successfully.
     *
     * @param gameId A disconnected game_id.
     */
    void onSuccess(String gameId);
}
