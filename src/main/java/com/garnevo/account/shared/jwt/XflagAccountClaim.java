package com.garnevo.account.shared.jwt;

import androidx.annotation.NonNull;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.garnevo.skewer.json.XflagGson;

import java.util.Date;

@JsonSerializable
public class XflagAccountClaim {

    public String issuer; // iss = $client_id
    public String subject; // sub = $client_id
    public String audience; // aud = fixed API audience URL
    public Date issuedAt; // iat = $created_at
    public Date expiresAt; // exp = $created_at + 15min
    public String codeVerifier; // $code_verifier
    public String tokenId; // jti uuid4

    public static XflagAccountClaim fromJson(@NonNull String json) {
        return XflagGson.internalGson.fromJson(json, XflagAccountClaim.class);
    }

    /**
     * This is a plain settings holder with no build method. createTokenRequestJwt reads its fields
     * directly.
     */
    public static class Builder {
        public String codeVerifier; // $code_verifier
        public boolean generateTokenId;
        public long lifetimeSeconds;
    }
}
