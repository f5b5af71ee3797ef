/*
 * Helpers for compact JWT strings of the form "header.payload.signature". join assembles the
 * dotted parts, and getPayload decodes the middle part. verifySignature re-joins the first two
 * parts and checks the third with a TokenSigner. sign encodes a header and a ready-made JSON
 * payload, then signs them with HMAC-SHA256 directly.
 */
package com.garnevo.account.shared.jwt;

import android.text.TextUtils;
import android.util.Base64;

import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.token.XflagTokenHeader;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TokenUtil {
    public static final TextCodec textCodec = new TextCodec();

    public static String join(String header, String payload, String signature) {
        return TextUtils.join(".", new String[] {header, payload, signature});
    }

    public static String join(String header, String payload) {
        return TextUtils.join(".", new String[] {header, payload});
    }

    public static String getPayload(String token) {
        // TextUtils.split takes a regular expression, hence the escaped dot. A token with no dot
        // has no index 1, and the next line throws.
        String[] tokenParts = TextUtils.split(token, "\\.");
        // new String decodes the bytes with the platform default charset.
        return new String(textCodec.decodeBase64Url(tokenParts[1]));
    }

    public static boolean verifySignature(String token, TokenSigner signer) {
        try {
            String[] tokenParts = TextUtils.split(token, "\\.");
            // A token that does not split into exactly three parts gives false, and so does any
            // exception while parsing the header or verifying.
            if (tokenParts.length == 3) {
                XflagTokenHeader tokenHeader = XflagTokenHeader.fromEncodedJson(textCodec, tokenParts[0]);
                // The signed input is rebuilt from the original encoded parts, not re-encoded, so
                // it matches byte for byte what was signed.
                return signer.verify(tokenHeader.getAlgorithm(), join(tokenParts[0], tokenParts[1]), tokenParts[2]);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static String sign(XflagTokenHeader header, String payload, byte[] secretKey) throws XflagTokenException {
        try {
            Charset charset = TextCodec.CHARSET;
            String headerJwtPart = Base64.encodeToString(XflagGson.internalGson.toJson(header).getBytes(charset), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            // The payload string is encoded as given, so it must already be the JSON claims text.
            String payloadJwtPart = Base64.encodeToString(payload.getBytes(charset), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            String messageToSign= join(headerJwtPart, payloadJwtPart);

            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(secretKey, "HmacSHA256"));
            // messageToSign contains only Base64url characters and a dot, so its default-charset
            // bytes are its ASCII bytes.
            String signature = Base64.encodeToString(hmac.doFinal(messageToSign.getBytes()), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return join(headerJwtPart, payloadJwtPart, signature);
        } catch (NoSuchAlgorithmException|InvalidKeyException exception) {
            // Algorithm or key errors are wrapped in XflagTokenException with code 123.
            throw new XflagTokenException(123, exception);
        }
    }
}
