/*
 * Holds an account that Gson reads from a verified JWT payload or from stored JSON, with standard
 * claim names mapped onto fields. It also acts as an ApiTokenGenerator: generateToken builds
 * claims from its client ID, user ID, token ID and origin client. Those claims are marked issued
 * now with a 15-minute expiry and signed with the account's base64url-decoded token secret.
 * fromDelegatedTokenJson instead derives an account for another client from an existing account's
 * JSON.
 */
package com.garnevo.skewer.account;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.annotations.SerializedName;
import com.garnevo.account.shared.jwt.TokenUtil;
import com.garnevo.account.shared.net.ApiTokenGenerator;
import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.token.ApiTokenClaim;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.token.XflagTokenHeader;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@Keep
@JsonSerializable
public class XflagAccount implements ApiTokenGenerator {
    private static final String EXPIRATION_NAME = "exp";
    // clientId
    private static final String AUDIENCE_NAME = "aud";
    private static final String ISSUER_NAME = "iss";
    private static final String ISSUE_AT_NAME = "iat";
    private static final String SUBJECT_NAME = "sub";
    private static final String JWT_ID_NAME = "jti";
    /**
     * 15 minutes in seconds, i.e. 900, passed as the claim expiry.
     */
    private static final int EXPIRE_SECONDS = (int) TimeUnit.MINUTES.toSeconds(15);

    String[] scopes;

    String loginEmail;

    String loginPhoneNumber;

    /**
     * The JWT audience is stored as this account's client ID.
     */
    @SerializedName(AUDIENCE_NAME)
    String clientId;
    @SerializedName(EXPIRATION_NAME)
    Date expireAt;
    @SerializedName(ISSUE_AT_NAME)
    Date issuedAt;
    @SerializedName(ISSUER_NAME)
    public String issuer;
    @SerializedName(SUBJECT_NAME)
    String userId;
    @SerializedName(JWT_ID_NAME)
    String jwtId;
    /**
     * These three have no SerializedName, so Gson uses the field names as JSON keys.
     */
    String tokenSecret;
    String tokenId;
    String originClientId;

    @VisibleForTesting
    public XflagAccount() {
    }

    @NonNull
    public String getClientId() {
        return clientId;
    }

    @NonNull
    public Date getExpireAt() {
        return expireAt;
    }

    @NonNull
    public Date getIssuedAt() {
        return issuedAt;
    }

    @NonNull
    public String getIssuer() {
        return issuer;
    }

    public String[] getScopes() {
        return scopes;
    }

    public String getLoginEmail() {
        return loginEmail;
    }

    public String getLoginPhoneNumber() {
        return loginPhoneNumber;
    }

    @NonNull
    public String getUserId() {
        return this.userId;
    }

    @NonNull
    public String getTokenId() {
        return tokenId;
    }

    /**返回该对象序列化后的json
     * @return json
     */
    public String toJson() {
        return XflagGson.internalGson.toJson(this);
    }

    @NonNull
    public static XflagAccount fromJson(@NonNull String json) {
        return XflagGson.internalGson.fromJson(json, XflagAccount.class);
    }

    @NonNull
    public static XflagAccount fromDelegatedTokenJson(@NonNull String clientId, @NonNull String json,
                                                      @NonNull TokenSigner signer) {
        // Field mapping: the new audience is the given clientId, the issuer is the source's
        // audience, the origin client is the source's issuer, and both tokenId and jwtId take the
        // source's jti. Example: source aud=A and iss=B with clientId C give aud=C, iss=A,
        // originClientId=B.
        XflagAccount xflagAccount = fromJson(json);
        XflagAccount newInstance = new XflagAccount();
        newInstance.clientId = clientId;
        newInstance.issuer = xflagAccount.clientId;
        newInstance.userId = xflagAccount.userId;
        newInstance.originClientId = xflagAccount.issuer;
        newInstance.tokenId = xflagAccount.jwtId;
        // The secret is passed through the signer rather than copied.
        newInstance.tokenSecret = signer.createDelegatedTokenSecret(xflagAccount.tokenSecret);
        newInstance.jwtId = xflagAccount.jwtId;
        return newInstance;
    }

    @VisibleForTesting
    @NonNull
    public String getTokenSecret() {
        return tokenSecret;
    }

    @NonNull
    public static XflagAccount fromToken(@NonNull String token, @NonNull TokenSigner signer)
            throws XflagTokenException {

        // The signature is checked before the payload is parsed, so an unverified token yields no
        // account and fails with code 101.
        boolean valid = TokenUtil.verifySignature(token, signer);
        if (!valid) {
            throw new XflagTokenException(101, "signature not match");
        }

        String json = TokenUtil.getPayload(token);
        return fromJson(json);
    }

    @Override
    public String generateToken(String hash) throws XflagTokenException {
        XflagTokenHeader header = XflagTokenHeader.getDefault();
        ApiTokenClaim.Builder builder = new ApiTokenClaim.Builder();
        // getClientId returns the audience, so the account's audience becomes the token's issuer.
        builder.iss = getClientId();
        builder.sub = getUserId();
        builder.requestHash = hash;
        builder.tokenId = getTokenId();
        // Asks the claim builder to stamp the issue time itself instead of taking a fixed iat.
        builder.issuedAtNow = true;
        builder.exp = EXPIRE_SECONDS;
        builder.originClientId = originClientId;
        ApiTokenClaim apiTokenClaim = builder.build();
        String payload = XflagGson.internalGson.toJson(apiTokenClaim);
        return TokenUtil.sign(header, payload, TextCodec.decodeBase64Url(getTokenSecret()));
    }

}
