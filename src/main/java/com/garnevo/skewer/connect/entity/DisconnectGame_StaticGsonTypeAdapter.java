/*
 * Gson type adapter that reads and writes DisconnectGame by hand, mapping the JSON key game_id to
 * the gameId field.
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
public class DisconnectGame_StaticGsonTypeAdapter extends TypeAdapter<DisconnectGame> {

    public DisconnectGame_StaticGsonTypeAdapter(Gson gson,
            TypeToken<DisconnectGame> typeToken) {
    }

    @Override
    public DisconnectGame read(JsonReader in) throws IOException {
        DisconnectGame target = new DisconnectGame();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "game_id": {
                    // A JSON null is consumed so the reader advances, leaving gameId null;
                    // Connect.disconnect then passes that null straight to the caller's onSuccess.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    target.gameId = in.nextString();
                    break;
                }
                default: {
                    // Any other key is skipped, including nested objects or arrays, so extra
                    // response fields do no harm.
                    in.skipValue();
                    break;
                }
            }
        }
        in.endObject();
        return target;
    }

    @Override
    public void write(JsonWriter out, DisconnectGame target) throws IOException {
        out.beginObject();
        // A null gameId produces the empty object {} rather than a "game_id": null entry.
        if (target.gameId != null) {
            out.name("game_id");
            out.value(target.gameId);
        }
        out.endObject();
    }
}
