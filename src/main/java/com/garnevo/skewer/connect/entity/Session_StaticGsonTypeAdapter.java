/*
 * Gson type adapter for Session that maps the JSON key code to its single field, reading without
 * reflection and writing only a non-null code.
 */
package com.garnevo.skewer.connect.entity;

import com.github.gfx.static_gson.annotation.StaticGsonGenerated;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

//
// This file is auto-generated.
// Do not modify manually.
//

@StaticGsonGenerated
public class Session_StaticGsonTypeAdapter extends TypeAdapter<Session> {

    public Session_StaticGsonTypeAdapter(Gson gson, TypeToken<Session> typeToken) {
    }

    @Override
    public Session read(JsonReader in) throws IOException {
        Session target = new Session();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "code": {
                    // A null code is consumed and left null; Connect.createSession hands the
                    // result straight to the callback, so a missing or null code reaches onSuccess
                    // as null.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    target.code = in.nextString();
                    break;
                }
                default: {
                    // Unrecognized keys are skipped whole, keeping the reader positioned at the
                    // next name.
                    in.skipValue();
                    break;
                }
            }
        }
        in.endObject();
        return target;
    }

    @Override
    public void write(JsonWriter out, Session target) throws IOException {
        out.beginObject();
        // Because a null code is left out, writing and then reading a Session with no code gives
        // back an equal empty object.
        if (target.code != null) {
            out.name("code");
            out.value(target.code);
        }
        out.endObject();
    }
}
