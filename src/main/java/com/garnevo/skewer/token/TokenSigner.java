package com.garnevo.skewer.token;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs and verifies tokens with the client's secret.
 */
public class TokenSigner {
    protected final byte[] secret;

    public TokenSigner(byte[] secret) {
        this.secret = secret;
    }

    public byte[] getSecret() {
        return secret;
    }

    /**
     * Returns the base64url signature of input.
     */
    public String getEncodedSignature(SignatureAlgorithm algorithm, String input)
            throws NoSuchAlgorithmException, InvalidKeyException {
        return TextCodec.encodeBase64Url(algorithm.sign(input, getSecret()));
    }

    /**
     * Compares in constant time, so the time taken does not tell how much of a signature matched.
     */
    public boolean verify(SignatureAlgorithm algorithm, String input, String encodedSignature)
            throws NoSuchAlgorithmException, InvalidKeyException {
        byte[] expected = algorithm.sign(input, getSecret());
        return MessageDigest.isEqual(expected, TextCodec.decodeBase64Url(encodedSignature));
    }

    /**
     * A delegated account signs with a secret derived from its token secret and this client's
     * secret, as base64url text.
     */
    public String createDelegatedTokenSecret(String tokenSecret) {
        try {
            return getEncodedSignature(SignatureAlgorithm.HS256, tokenSecret);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }
}
