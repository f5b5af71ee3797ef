/*
 * Holds the claims of a request-signing token. Instances come from the nested Builder, whose build
 * copies its public fields, fixes the issue time and turns a lifetime in seconds into an absolute
 * expiry Date. The SerializedName values are the JSON keys of the claims.
 */
package com.garnevo.skewer.token;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Claims of the token that signs one API request.
 */
public class ApiTokenClaim {
    @SerializedName("iss")
    String iss;
    @SerializedName("sub")
    String sub;
    @SerializedName("iat")
    Date iat;
    @SerializedName("exp")
    Date exp;
    @SerializedName("token_id")
    String tokenId;
    @SerializedName("request_hash")
    String requestHash;
    @SerializedName("origin_client_id")
    String originClientId;

    /**
     * exp is the lifetime in seconds, counted from iat, or from now when issuedAtNow is set.
     */
    public static class Builder {
        public String iss;
        public String sub;
        public boolean issuedAtNow;
        public Date iat;
        public long exp;
        public String requestHash;
        public String tokenId;
        public String originClientId;

        @NonNull
        public ApiTokenClaim build() {
            ApiTokenClaim claim = new ApiTokenClaim();
            claim.iss = iss;
            claim.sub = sub;
            // With issuedAtNow set, the current time is taken and iat is ignored. When it is not
            // set, iat must be set, or the next line throws NullPointerException.
            claim.iat = issuedAtNow ? new Date() : iat;
            // Example: an iat of 1,000,000 ms and an exp of 300 give 1,000,000 + 300,000 =
            // 1,300,000 ms, five minutes after issue.
            claim.exp = new Date(claim.iat.getTime() + TimeUnit.SECONDS.toMillis(exp));
            claim.requestHash = requestHash;
            claim.tokenId = tokenId;
            claim.originClientId = originClientId;
            return claim;
        }
    }
}
