package com.garnevo.skewer.connect;

import com.garnevo.skewer.connect.entity.ConnectedGame;
import com.garnevo.skewer.util.XflagExceptionCallback;

/**
 * A callback interface of /connect/games.
 */
public interface FindConnectedGamesCallback extends XflagExceptionCallback {
    /**
     * Called when the connected games are loaded successfully.
     */
    void onSuccess(ConnectedGame[] games);
}
