package com.garnevo.skewer.connect.entity;

import com.github.gfx.static_gson.annotation.JsonSerializable;

@JsonSerializable
public class ConnectedGame {
    /**
     * Read from "game_id", "game_user_id" and "connected_at". Each is null when its key is absent
     * or null.
     */
    public String gameId;
    public String gameUserId;
    public String connectedAt;
}
