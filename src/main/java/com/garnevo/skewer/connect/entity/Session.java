/*
 * Response body of session creation, holding the issued session code.
 */
package com.garnevo.skewer.connect.entity;

import com.github.gfx.static_gson.annotation.JsonSerializable;

@JsonSerializable
public class Session {
    public String code;
}
