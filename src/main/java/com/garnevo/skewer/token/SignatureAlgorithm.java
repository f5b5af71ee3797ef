/*
 * Maps each supported signature algorithm from its token-header short name to its Java
 * Cryptography Architecture name, and computes the keyed MAC of a string under that name.
 * fromShortName picks the constant from a header value, and sign returns the raw MAC bytes that
 * TokenSigner base64url-encodes or compares.
 */
package com.garnevo.skewer.token;

import androidx.annotation.NonNull;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Token signature algorithms, named in a token header by their short name.
 */
public enum SignatureAlgorithm {
    /**
     * The JCA name is used both to get the Mac and as the key's algorithm, so both calls name the
     * same HMAC.
     */
    HS256("HS256", "HmacSHA256");

    public final String shortName;
    public final String jcaName;

    SignatureAlgorithm(String shortName, String jcaName) {
        this.shortName = shortName;
        this.jcaName = jcaName;
    }

    @NonNull
    public static SignatureAlgorithm fromShortName(String shortName) throws NoSuchAlgorithmException {
        // The match is exact and case-sensitive. A null name matches nothing and ends in the
        // exception below.
        for (SignatureAlgorithm algorithm : values()) {
            if (algorithm.shortName.equals(shortName)) {
                return algorithm;
            }
        }
        throw new NoSuchAlgorithmException("unsupported algorithm: " + shortName);
    }

    public byte[] sign(String input, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
        // A new Mac is made on each call, so no Mac state is shared between calls or threads.
        Mac mac = Mac.getInstance(jcaName);
        mac.init(new SecretKeySpec(key, jcaName));
        // The input is signed as UTF-8 bytes, so the signer and the verifier must use the same
        // text.
        return mac.doFinal(input.getBytes(TextCodec.CHARSET));
    }
}
