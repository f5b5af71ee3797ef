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

/**
 * Maps XflagAccount to a flat JSON object keyed by the short JWT claim names (iss, sub, aud, iat,
 * exp, jti) plus snake_case token and login fields.
 */
@StaticGsonGenerated
public class XflagAccount_StaticGsonTypeAdapter extends TypeAdapter<XflagAccount> {
    /**
     * Date and String[] values go through the adapters registered on the Gson instance, so their
     * JSON format follows that Gson's configuration.
     */
    private final TypeAdapter<Date> dateAdapter;
    private final TypeAdapter<String[]> stringArrayAdapter;

    /**
     * The type token is not used. Both delegate adapters are looked up once here, not on every
     * read or write.
     */
    public XflagAccount_StaticGsonTypeAdapter(Gson paramGson, TypeToken<XflagAccount> paramTypeToken) {
        this.dateAdapter = paramGson.getAdapter(TypeToken.get(Date.class));
        this.stringArrayAdapter = paramGson.getAdapter(TypeToken.get(String[].class));
    }

    @Override
    public XflagAccount read(JsonReader paramJsonReader) throws IOException {
        XflagAccount xflagAccount = new XflagAccount();
        paramJsonReader.beginObject();
        while (paramJsonReader.hasNext()) {
            String str = paramJsonReader.nextName();
            switch (str) {
                default:
                    paramJsonReader.skipValue();
                    break;
                case "login_phone_number":
                    // nextString would throw on a JSON null, so the null is consumed and the field
                    // keeps its default. Every string field below does the same.
                    if (paramJsonReader.peek() == JsonToken.NULL) {
                        paramJsonReader.nextNull();
                        break;
                    }
                    xflagAccount.loginPhoneNumber = paramJsonReader.nextString();
                    break;
                case "origin_client_id":
                    if (paramJsonReader.peek() == JsonToken.NULL) {
                        paramJsonReader.nextNull();
                        break;
                    }
                    xflagAccount.originClientId = paramJsonReader.nextString();
                    break;
                // The "aud" claim is stored as clientId and read as a single string.
                case "aud":
                    if (paramJsonReader.peek() == JsonToken.NULL) {
                        paramJsonReader.nextNull();
                        break;
                    }
                    xflagAccount.clientId = paramJsonReader.nextString();
                    break;
                case "jti":
                    if (paramJsonReader.peek() == JsonToken.NULL) {
                        paramJsonReader.nextNull();
                        break;
                    }
                    xflagAccount.jwtId = paramJsonReader.nextString();
                    break;
                case "token_secret":
                    if (paramJsonReader.peek() == JsonToken.NULL) {
                        paramJsonReader.nextNull();
                        break;
                    }
                    xflagAccount.tokenSecret = paramJsonReader.nextString();
                    break;
                case "token_id":
                    if (paramJsonReader.peek() == JsonToken.NULL) {
                        paramJsonReader.nextNull();
                        break;
                    }
                    xflagAccount.tokenId = paramJsonReader.nextString();
                    break;
                // There is no null check here. A JSON null is handled, or not, by the Gson date
                // adapter.
                case "exp":
                    xflagAccount.expireAt = this.dateAdapter.read(paramJsonReader);
                    break;
                case "login_email":
                    if (paramJsonReader.peek() == JsonToken.NULL) {
                        paramJsonReader.nextNull();
                        break;
                    }
                    xflagAccount.loginEmail = paramJsonReader.nextString();
                    break;
                case "iat":
                    xflagAccount.issuedAt = this.dateAdapter.read(paramJsonReader);
                    break;
                case "iss":
                    if (paramJsonReader.peek() == JsonToken.NULL) {
                        paramJsonReader.nextNull();
                        break;
                    }
                    xflagAccount.issuer = paramJsonReader.nextString();
                    break;
                // As with dates, null handling for the array is left to the delegate adapter.
                case "scopes":
                    xflagAccount.scopes = this.stringArrayAdapter.read(paramJsonReader);
                    break;
                // The "sub" claim is stored as userId.
                case "sub":
                    if (paramJsonReader.peek() == JsonToken.NULL) {
                        paramJsonReader.nextNull();
                        break;
                    }
                    xflagAccount.userId = paramJsonReader.nextString();
                    break;
            }
        }
        paramJsonReader.endObject();
        return xflagAccount;
    }

    @Override
    public void write(JsonWriter paramJsonWriter, XflagAccount paramXflagAccount) throws IOException {
        paramJsonWriter.beginObject();
        if (paramXflagAccount.issuer != null) {
            paramJsonWriter.name("iss");
            paramJsonWriter.value(paramXflagAccount.issuer);
        }
        if (paramXflagAccount.userId != null) {
            paramJsonWriter.name("sub");
            paramJsonWriter.value(paramXflagAccount.userId);
        }
        if (paramXflagAccount.clientId != null) {
            paramJsonWriter.name("aud");
            paramJsonWriter.value(paramXflagAccount.clientId);
        }
        if (paramXflagAccount.issuedAt != null) {
            paramJsonWriter.name("iat");
            this.dateAdapter.write(paramJsonWriter, paramXflagAccount.issuedAt);
        }
        if (paramXflagAccount.expireAt != null) {
            paramJsonWriter.name("exp");
            this.dateAdapter.write(paramJsonWriter, paramXflagAccount.expireAt);
        }
        if (paramXflagAccount.scopes != null) {
            paramJsonWriter.name("scopes");
            this.stringArrayAdapter.write(paramJsonWriter, paramXflagAccount.scopes);
        }
        if (paramXflagAccount.tokenId != null) {
            paramJsonWriter.name("token_id");
            paramJsonWriter.value(paramXflagAccount.tokenId);
        }
        if (paramXflagAccount.tokenSecret != null) {
            paramJsonWriter.name("token_secret");
            paramJsonWriter.value(paramXflagAccount.tokenSecret);
        }
        if (paramXflagAccount.loginEmail != null) {
            paramJsonWriter.name("login_email");
            paramJsonWriter.value(paramXflagAccount.loginEmail);
        }
        if (paramXflagAccount.loginPhoneNumber != null) {
            paramJsonWriter.name("login_phone_number");
            paramJsonWriter.value(paramXflagAccount.loginPhoneNumber);
        }
        if (paramXflagAccount.originClientId != null) {
            paramJsonWriter.name("origin_client_id");
            paramJsonWriter.value(paramXflagAccount.originClientId);
        }
        if (paramXflagAccount.jwtId != null) {
            paramJsonWriter.name("jti");
            paramJsonWriter.value(paramXflagAccount.jwtId);
        }
        paramJsonWriter.endObject();
    }
}
