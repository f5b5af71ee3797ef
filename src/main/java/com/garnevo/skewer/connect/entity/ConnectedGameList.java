/*
 * JSON body holding the array of connected games, under key "games".
 */
package com.garnevo.skewer.connect.entity;

import com.github.gfx.static_gson.annotation.JsonSerializable;

@JsonSerializable
public class ConnectedGameList {
    public ConnectedGame[] games;
}
