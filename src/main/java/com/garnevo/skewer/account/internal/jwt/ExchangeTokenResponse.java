/*
 * Holds the token type and ID token read from a JSON string through the shared internal Gson
 * instance.
 */
package com.garnevo.skewer.account.internal.jwt;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.garnevo.skewer.json.XflagGson;

@JsonSerializable

public class ExchangeTokenResponse {

    public String tokenType;
    public String idToken;

    public static ExchangeTokenResponse fromJson(String jsonStr) {
        return XflagGson.internalGson.fromJson(jsonStr, ExchangeTokenResponse.class);
    }
}
