/*
 * Builds a signed client-assertion JWT for a token request. createTokenRequestJwt fills an
 * XflagAccountClaim from the client id and code verifier, then serializes the header and the claim
 * with the shared Gson. Each part is encoded as unpadded, unwrapped Base64url. The supplied
 * TokenSigner signs "header.payload" with the header's algorithm, and TokenUtil.join assembles the
 * three dotted parts.
 */
package com.garnevo.account.shared.jwt;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenHeader;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class JwtBuilder {
    /**
     * Fifteen minutes converted to seconds, so 900; every assertion built here uses it as its
     * lifetime.
     */
    public static final int expiresInSeconds = (int) TimeUnit.MINUTES.toSeconds(15);

    /**
     * a parameter value containing the URN "urn:ietf:params:oauth:client-assertion-type:jwt-bearer".
     */
    public static String getAssertionType() {
        return "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";
    }

    /**
     * Builds a signed client-assertion JWT for the token request; returns null if signing fails.
     */
    public static String createTokenRequestJwt(@NonNull String codeVerifier, @NonNull String clientId, @NonNull TokenSigner signer) {
        XflagTokenHeader header = XflagTokenHeader.getDefault();
        // The Builder only holds options; its values are copied into the claim a few lines below
        // and it is not used afterwards.
        XflagAccountClaim.Builder builder = new XflagAccountClaim.Builder();
        builder.codeVerifier = codeVerifier;
        builder.generateTokenId = true;
        builder.lifetimeSeconds = expiresInSeconds;
        XflagAccountClaim claim = new XflagAccountClaim();
        claim.issuer = clientId;
        claim.subject = clientId;
        claim.audience = "https://api.platform.example";
        claim.issuedAt = new Date();
        // Expiry is the issue time plus the lifetime in milliseconds: issued at t ms gives an
        // expiry of t + 900000 ms.
        claim.expiresAt = new Date(TimeUnit.SECONDS.toMillis(builder.lifetimeSeconds) + claim.issuedAt.getTime());
        claim.codeVerifier = builder.codeVerifier;
        if (builder.generateTokenId) {
            // A random UUID as jti makes each assertion distinct even when two are built in the
            // same millisecond.
            claim.tokenId = UUID.randomUUID().toString();
        }
        try {
            Gson gson = XflagGson.internalGson;
            Charset charset = TextCodec.CHARSET;
            String headerJwtPart = Base64.encodeToString(gson.toJson(header).getBytes(charset), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            String payloadJwtPart = Base64.encodeToString(gson.toJson(claim).getBytes(charset), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            String signature = signer.getEncodedSignature(header.getAlgorithm(), TokenUtil.join(headerJwtPart, payloadJwtPart));
            return TokenUtil.join(headerJwtPart, payloadJwtPart, signature);
        } catch (NoSuchAlgorithmException|InvalidKeyException exception) {
            // Signing failures return null instead of throwing, so callers must check the result
            // for null.
            return null;
        }
    }


}
