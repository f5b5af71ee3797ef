/*
 * Converts account records to and from JSON objects whose keys are JWT-style claim names (iss,
 * sub, aud, iat, exp, jti) plus extra token and login fields. Reading starts from an empty
 * XflagAccount and fills the field for each recognized key. Writing emits only non-null fields, so
 * string fields written here read back unchanged. Dates and the scopes array are delegated to
 * adapters taken from the Gson instance, so their JSON form follows that instance's configuration.
 * The key-to-field mapping must match in read and write, or a round trip loses fields.
 */
package com.garnevo.skewer.account;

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
public class XflagAccount_StaticGsonTypeAdapter extends TypeAdapter<XflagAccount> {
    /**
     * Shared by both the "iat" and "exp" keys, and fetched once in the constructor so each read or
     * write reuses it.
     */
    private final TypeAdapter<Date> dateAdapter;
    /**
     * Handles "scopes"; how a null array or each element is encoded is left to the Gson instance.
     */
    private final TypeAdapter<String[]> stringArrayAdapter;

    /**
     * The type token argument is not consulted; only the Gson instance supplies the delegate
     * adapters.
     */
    public XflagAccount_StaticGsonTypeAdapter(Gson gson, TypeToken<XflagAccount> typeToken) {
        this.dateAdapter = gson.getAdapter(TypeToken.get(Date.class));
        this.stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
    }

    /**
     * Reads one JSON object key by key, in whatever order the keys appear; a key seen twice keeps
     * its last value.
     */
    @Override
    public XflagAccount read(JsonReader in) throws IOException {
        XflagAccount xflagAccount = new XflagAccount();
        // Fails if the next token is not an object start, so a JSON null in place of the whole
        // account is not accepted here.
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                // Unknown keys are skipped together with their whole value, so extra or nested
                // fields do not break parsing.
                default:
                    in.skipValue();
                    break;
                case "login_phone_number":
                    // An explicit null consumes the token and leaves the field as the freshly
                    // constructed account had it, instead of failing in nextString; every string
                    // key below repeats this.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    xflagAccount.loginPhoneNumber = in.nextString();
                    break;
                case "origin_client_id":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    xflagAccount.originClientId = in.nextString();
                    break;
                case "aud":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    xflagAccount.clientId = in.nextString();
                    break;
                case "jti":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    xflagAccount.jwtId = in.nextString();
                    break;
                case "token_secret":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    xflagAccount.tokenSecret = in.nextString();
                    break;
                case "token_id":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    xflagAccount.tokenId = in.nextString();
                    break;
                case "exp":
                    // Unlike the string keys there is no null check here: the date adapter
                    // receives the token as is, including a JSON null.
                    xflagAccount.expireAt = this.dateAdapter.read(in);
                    break;
                case "login_email":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    xflagAccount.loginEmail = in.nextString();
                    break;
                case "iat":
                    xflagAccount.issuedAt = this.dateAdapter.read(in);
                    break;
                case "iss":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    xflagAccount.issuer = in.nextString();
                    break;
                case "scopes":
                    xflagAccount.scopes = this.stringArrayAdapter.read(in);
                    break;
                case "sub":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    xflagAccount.userId = in.nextString();
                    break;
            }
        }
        // Consumes the closing brace, so the caller's reader is positioned after this object.
        in.endObject();
        return xflagAccount;
    }

    /**
     * Writes keys in a fixed order (iss, sub, aud, iat, exp, scopes, then the rest); read above
     * does not depend on that order.
     */
    @Override
    public void write(JsonWriter out, XflagAccount xflagAccount) throws IOException {
        out.beginObject();
        // Each field is guarded, so an account with only userId set writes {"sub":"..."} and omits
        // every other key instead of emitting nulls.
        if (xflagAccount.issuer != null) {
            out.name("iss");
            out.value(xflagAccount.issuer);
        }
        if (xflagAccount.userId != null) {
            out.name("sub");
            out.value(xflagAccount.userId);
        }
        if (xflagAccount.clientId != null) {
            out.name("aud");
            out.value(xflagAccount.clientId);
        }
        if (xflagAccount.issuedAt != null) {
            out.name("iat");
            this.dateAdapter.write(out, xflagAccount.issuedAt);
        }
        if (xflagAccount.expireAt != null) {
            out.name("exp");
            this.dateAdapter.write(out, xflagAccount.expireAt);
        }
        if (xflagAccount.scopes != null) {
            out.name("scopes");
            this.stringArrayAdapter.write(out, xflagAccount.scopes);
        }
        if (xflagAccount.tokenId != null) {
            out.name("token_id");
            out.value(xflagAccount.tokenId);
        }
        if (xflagAccount.tokenSecret != null) {
            out.name("token_secret");
            out.value(xflagAccount.tokenSecret);
        }
        if (xflagAccount.loginEmail != null) {
            out.name("login_email");
            out.value(xflagAccount.loginEmail);
        }
        if (xflagAccount.loginPhoneNumber != null) {
            out.name("login_phone_number");
            out.value(xflagAccount.loginPhoneNumber);
        }
        if (xflagAccount.originClientId != null) {
            out.name("origin_client_id");
            out.value(xflagAccount.originClientId);
        }
        if (xflagAccount.jwtId != null) {
            out.name("jti");
            out.value(xflagAccount.jwtId);
        }
        out.endObject();
    }
}
