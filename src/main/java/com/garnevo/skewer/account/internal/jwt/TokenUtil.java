/*
 * Static helpers for dot-separated tokens: splitting, joining two or three encoded parts, decoding
 * the payload, signing a header and payload with a raw key, and checking a token's signature
 * through a TokenSigner. One shared TextCodec instance encodes and decodes every part.
 */
package com.garnevo.skewer.account.internal.jwt;

import android.text.TextUtils;

import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.token.XflagTokenHeader;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class TokenUtil
{
    private TokenUtil() {}

    private static String[] splitToken(final String token) {
        // TextUtils.split treats its second argument as a regular expression, so the dot is
        // escaped; an unescaped dot would match every character.
        return TextUtils.split(token, "\\.");
    }

    private static final TextCodec codec = new TextCodec();

    public static String getPayload(final String token)
    {
        final String[] splittedToken = splitToken(token);
        // The payload is the second part, so the token must contain at least one dot.
        return codec.decodeToString(splittedToken[1]);
    }

    public static String join(final String header, final String payload)
    {
        return TextUtils.join(".", new String[]{header, payload});
    }

    public static String join(final String header, final String payload, final String signature)
    {
        return TextUtils.join(".", new String[]{header, payload, signature});
    }

    public static String sign(XflagTokenHeader header, String payload, byte[] key)
            throws XflagTokenException
    {
        try {
            String encodedHeader = codec.encodeString(header.toJson());
            String encodedPayload = codec.encodeString(payload);
            String input = join(encodedHeader, encodedPayload);

            // Unlike the TokenSigner path used by JwtBuilder, this signs with a caller-supplied
            // key through the header's algorithm and encodes the raw signature bytes itself.
            final byte[] sig = header.getAlgorithm().sign(input, key);
            String signature = codec.encodeBytes(sig);
            return TextUtils.join(".", new String[]{input, signature});
        } catch (NoSuchAlgorithmException | InvalidKeyException e){
            throw new XflagTokenException(123, e);
        }
    }

    public static boolean verifySignature(String token,
                                          TokenSigner signer) {
        // Starts false, so a token with the wrong number of parts, or any exception while parsing
        // or verifying, reports the token as not verified.
        boolean result = false;
        try {
            final String[] splittedToken = splitToken(token);
            // Only three-part tokens are checked. The algorithm named in the token's own header
            // selects how verification runs, and parts 0 and 1 are rejoined to recover the signed
            // input.
            if (splittedToken.length == 3) {
                XflagTokenHeader xflagHeader = XflagTokenHeader.fromEncodedJson(codec, splittedToken[0]);
                result = signer.verify(xflagHeader.getAlgorithm(), join(splittedToken[0], splittedToken[1]), splittedToken[2]);
            }
        } catch (Exception e){}
        return result;
    }
}
