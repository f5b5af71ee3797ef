package com.garnevo.skewer.token;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The base64url form of token parts: no padding and no line breaks.
 */
public class TextCodec {
    public static final Charset CHARSET = Charset.forName("UTF-8");

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    public static byte[] decodeBase64Url(String encoded) {
        return Base64.decode(encoded, FLAGS);
    }

    public static String encodeBase64Url(byte[] data) {
        return Base64.encodeToString(data, FLAGS);
    }
}
