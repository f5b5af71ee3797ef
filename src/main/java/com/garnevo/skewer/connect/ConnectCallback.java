package com.garnevo.skewer.connect;

import com.garnevo.skewer.util.XflagExceptionCallback;

/**
 * A callback interface of /connect.
 */
public interface ConnectCallback extends XflagExceptionCallback {
    /**
     * Called when an account is connected successfully.
     *
     * @param gameId     A connected game_id.
     * @param gameUserId A connected game_user_id.
     */
    void onSuccess(String gameId, String gameUserId);
}
