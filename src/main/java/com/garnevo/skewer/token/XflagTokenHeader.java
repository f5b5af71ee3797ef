/*
 * Represents a token's header as an algorithm and a type. It is either fixed by getDefault or read
 * from a base64url-encoded JSON segment, and it gives callers the algorithm to sign or verify
 * with.
 */
package com.garnevo.skewer.token;

import androidx.annotation.NonNull;

import com.garnevo.skewer.json.XflagGson;

/**
 * The JOSE header of a token, {"alg":"HS256","typ":"JWT"}.
 */
public class XflagTokenHeader {
    /**
     * Gson reads and writes this enum by its constant name, which for HS256 equals its short name.
     */
    SignatureAlgorithm alg;
    String typ;

    @NonNull
    public static XflagTokenHeader getDefault() {
        XflagTokenHeader header = new XflagTokenHeader();
        header.alg = SignatureAlgorithm.HS256;
        header.typ = "JWT";
        return header;
    }

    /**
     * An unknown algorithm name fails the parse.
     */
    @NonNull
    public static XflagTokenHeader fromEncodedJson(TextCodec codec, String encodedJson) {
        // decodeBase64Url is static, so the codec argument only names that method. The decoded
        // bytes are read as UTF-8 before parsing.
        String json = new String(codec.decodeBase64Url(encodedJson), TextCodec.CHARSET);
        return XflagGson.internalGson.fromJson(json, XflagTokenHeader.class);
    }

    /**
     * Null when the parsed JSON has no "alg" key.
     */
    public SignatureAlgorithm getAlgorithm() {
        return alg;
    }
}
