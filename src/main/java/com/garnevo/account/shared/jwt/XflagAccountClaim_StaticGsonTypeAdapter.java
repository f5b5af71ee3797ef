/*
 * Converts XflagAccountClaim to and from JSON without reflection, using the claim names iss, sub,
 * aud, iat, exp, jti and code_verifier. write emits only fields that are not null. read fills a
 * fresh claim, leaves absent or JSON-null string fields null and skips unknown keys. Both date
 * fields go through the Date adapter taken from the Gson instance at construction, so their JSON
 * form follows that Gson's date handling.
 */
package com.garnevo.account.shared.jwt;

import com.github.gfx.static_gson.annotation.StaticGsonGenerated;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

@StaticGsonGenerated
public class XflagAccountClaim_StaticGsonTypeAdapter extends TypeAdapter<XflagAccountClaim> {

    /**
     * Fetched once in the constructor and reused for iat and exp in both directions.
     */
    private final TypeAdapter<Date> dateAdapter;

    public XflagAccountClaim_StaticGsonTypeAdapter(Gson gson, TypeToken<XflagAccountClaim> type) {
        dateAdapter = gson.getAdapter(TypeToken.get(Date.class));
    }

    @Override
    public void write(JsonWriter out, XflagAccountClaim src) throws IOException {
        out.beginObject();
        // Null fields are left out entirely instead of being written as JSON null; for example, a
        // claim without a tokenId has no jti key.
        if (src.issuer != null) {
            out.name("iss");
            out.value(src.issuer);
        }
        if (src.subject != null) {
            out.name("sub");
            out.value(src.subject);
        }
        if (src.audience != null) {
            out.name("aud");
            out.value(src.audience);
        }
        if (src.issuedAt != null) {
            out.name("iat");
            dateAdapter.write(out, src.issuedAt);
        }
        if (src.expiresAt != null) {
            out.name("exp");
            dateAdapter.write(out, src.expiresAt);
        }
        if (src.codeVerifier != null) {
            out.name("code_verifier");
            out.value(src.codeVerifier);
        }
        if (src.tokenId != null) {
            out.name("jti");
            out.value(src.tokenId);
        }
        out.endObject();
    }

    @Override
    public XflagAccountClaim read(JsonReader in) throws IOException {
        XflagAccountClaim ret = new XflagAccountClaim();
        in.beginObject();
        while (in.hasNext()) {
            // Each continue inside the switch jumps to the next loop iteration, so every handled
            // key consumes exactly one value.
            switch (in.nextName()) {
                case "iss":
                    // nextNull consumes a JSON null and leaves the field null; without it,
                    // nextString would throw on the null token.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        continue;
                    }
                    ret.issuer = in.nextString();
                    continue;
                case "sub":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        continue;
                    }
                    ret.subject = in.nextString();
                    continue;
                case "aud":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        continue;
                    }
                    ret.audience = in.nextString();
                    continue;
                case "iat":
                    // Unlike the string fields, the date fields get no null check here, so a JSON
                    // null is left to the Date adapter to handle.
                    ret.issuedAt = dateAdapter.read(in);
                    continue;
                case "exp":
                    ret.expiresAt = dateAdapter.read(in);
                    continue;
                case "code_verifier":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        continue;
                    }
                    ret.codeVerifier = in.nextString();
                    continue;
                case "jti":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        continue;
                    }
                    ret.tokenId = in.nextString();
                    continue;
                default:
                    // Unknown keys are skipped along with their whole value, so
                    // {"iss":"a","x":{"y":1}} gives issuer "a" and nothing else.
                    in.skipValue();
            }
        }
        in.endObject();
        return ret;
    }
}
