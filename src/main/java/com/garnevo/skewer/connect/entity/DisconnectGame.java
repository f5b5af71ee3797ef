/*
 * Response body of a disconnect, carrying the disconnected game_id.
 */
package com.garnevo.skewer.connect.entity;

import com.github.gfx.static_gson.annotation.JsonSerializable;

@JsonSerializable
public class DisconnectGame {
    public String gameId;
}
