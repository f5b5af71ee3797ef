/*
 * Builds a signed three-part token that requests an account token. A default header and a claim
 * are each serialized to JSON and encoded. The claim names the account as both subject and
 * audience. The two encoded parts are joined with a dot and signed, and the signature is appended
 * as a third dot-separated part. Returns null when signing fails because of a missing algorithm or
 * a bad key.
 */
package com.garnevo.skewer.account.internal.jwt;

import android.support.annotation.NonNull;

import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenHeader;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

public class JwtBuilder {
    private static final String TAG = JwtBuilder.class.getSimpleName();
    /**
     * 15 minutes is 900 seconds; the claim's expiry becomes its issue time plus this value.
     */
    private static final int TOKEN_LIFETIME_SECONDS = (int) TimeUnit.MINUTES.toSeconds(15);

    public static String createTokenRequestJwt(
            @NonNull final String appId,
            @NonNull final String accountID,
            @NonNull final TokenSigner tokenSigner
    ) {
        final XflagTokenHeader header = XflagTokenHeader.getDefault();
        final XflagAccountClaim claim = new XflagAccountClaim.Builder()
                .setSubject(accountID)
                .setAudience(accountID)
                .setAppId(appId)
                .setGenerateTokenId(true)
                .setUseCurrentTime(true)
                .setLifetimeSeconds(TOKEN_LIFETIME_SECONDS)
                .build();

        String result = null;
        try {
            TextCodec codec = new TextCodec();
            String headerJsonEncoded = codec.encodeString(header.toJson());
            String claimJsonEncode = codec.encodeString(claim.toJson());

            // The signature covers exactly the header and payload joined by a dot, the same string
            // that TokenUtil.verifySignature rebuilds from the first two parts of a token.
            final String signature = tokenSigner.sign(
                    header.getAlgorithm(),
                    TokenUtil.join(headerJsonEncoded, claimJsonEncode)
            );
            result = TokenUtil.join(headerJsonEncoded, claimJsonEncode, signature);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            result = null;
        }
        return result;
    }
}
