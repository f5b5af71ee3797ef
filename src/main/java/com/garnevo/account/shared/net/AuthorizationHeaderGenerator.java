/*
 * Signs per-request API tokens derived from a user token. The constructor reads the user token's
 * payload JSON, taking aud as the issuer along with sub, token_id and token_secret; any missing
 * key surfaces as UserTokenException. generateToken then builds claims with the current time as
 * iat, a 15-minute exp value and the request hash. It serializes them to JSON and signs them under
 * the default header with the base64url-decoded secret.
 */
package com.garnevo.account.shared.net;

import androidx.annotation.Keep;
import androidx.annotation.VisibleForTesting;

import com.garnevo.account.shared.exception.UserTokenException;
import com.garnevo.account.shared.jwt.TokenUtil;
import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.token.ApiTokenClaim;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.token.XflagTokenHeader;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class AuthorizationHeaderGenerator implements ApiTokenGenerator {
    private static final String TAG = "AuthorizationHeaderGenerator";
    private static final String AUDIENCE = "aud";
    private static final String SUBJECT = "sub";
    private static final String USER_TOKEN_ID = "token_id";
    private static final String TOKEN_SECRET = "token_secret";
    /**
     * 15 minutes expressed in seconds, i.e. 900.
     */
    private static final long EXP_TIME = TimeUnit.MINUTES.toSeconds(15);
    @VisibleForTesting
    TextCodec codec = new TextCodec();
    private ApiTokenClaim.Builder builder;
    private final String tokenSec;
    /**
     * When set, now() returns this fixed date instead of the clock, which makes iat predictable.
     */
    @VisibleForTesting
    Date dummyDate;

    @VisibleForTesting
    public AuthorizationHeaderGenerator(String userToken) throws UserTokenException {
        builder = new ApiTokenClaim.Builder();
        try {
            JSONObject payloadJson = new JSONObject(TokenUtil.getPayload(userToken));
            builder.iss = payloadJson.getString(AUDIENCE);
            builder.sub = payloadJson.getString(SUBJECT);
            builder.tokenId = payloadJson.getString(USER_TOKEN_ID);
            // Kept in this generator rather than in the claims builder, so it is not part of the
            // serialized claims.
            tokenSec = payloadJson.getString(TOKEN_SECRET);
        } catch (JSONException e) {
            throw new UserTokenException(e);
        }
    }

    /**
     * Builds a new generator on every call; nothing is cached.
     */
    public static AuthorizationHeaderGenerator getInstance(String userToken) throws UserTokenException {
        return new AuthorizationHeaderGenerator(userToken);
    }

    @Override
    public String generateToken(String requestHash) throws XflagTokenException {
        XflagTokenHeader header = XflagTokenHeader.getDefault();
        String payload = this.getApiTokenClaims(requestHash);
        // The secret is held base64url-encoded and decoded into key bytes only at signing time.
        return TokenUtil.sign(header, payload, TextCodec.decodeBase64Url(this.tokenSec));
    }

    @VisibleForTesting
    public String getApiTokenClaims(String requestHash) {
        // Work on a copy so the stored builder keeps only the fixed claims
        ApiTokenClaim.Builder claimBuilder = new ApiTokenClaim.Builder();
        claimBuilder.iss = builder.iss;
        claimBuilder.sub = builder.sub;
        claimBuilder.issuedAtNow = builder.issuedAtNow;
        claimBuilder.iat = builder.iat;
        claimBuilder.exp = builder.exp;
        claimBuilder.requestHash = builder.requestHash;
        claimBuilder.tokenId = builder.tokenId;
        claimBuilder.originClientId = builder.originClientId;
        // These three overwrite the values just copied, so only the stored issuer, subject, token
        // ID, origin client and issuedAtNow flag carry over.
        claimBuilder.iat = now();
        claimBuilder.exp = EXP_TIME;
        claimBuilder.requestHash = requestHash;
        ApiTokenClaim apiTokenClaim = claimBuilder.build();
        return XflagGson.internalGson.toJson(apiTokenClaim);
    }

    public Date now() {
        return dummyDate != null ? dummyDate : new Date();
    }
}
