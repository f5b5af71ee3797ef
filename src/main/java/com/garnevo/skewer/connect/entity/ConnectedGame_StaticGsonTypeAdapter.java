/*
 * Gson type adapter for ConnectedGame that maps the snake_case keys game_id, game_user_id and
 * connected_at to its three string fields. Reading walks the object key by key in whatever order
 * the keys arrive; writing emits only the fields that are set.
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
public class ConnectedGame_StaticGsonTypeAdapter extends TypeAdapter<ConnectedGame> {

    /**
     * No state is kept because every field is read straight from the reader as a string.
     */
    public ConnectedGame_StaticGsonTypeAdapter(Gson gson,
            TypeToken<ConnectedGame> typeToken) {
    }

    @Override
    public ConnectedGame read(JsonReader in) throws IOException {
        ConnectedGame target = new ConnectedGame();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "game_user_id": {
                    // A JSON null is consumed so the reader moves on, and the field stays null;
                    // calling nextString on a null token would throw.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    // nextString also accepts a JSON number and returns its text, so a numeric id
                    // 42 is stored as "42".
                    target.gameUserId = in.nextString();
                    break;
                }
                case "game_id": {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    target.gameId = in.nextString();
                    break;
                }
                case "connected_at": {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    // connected_at is kept as the raw string; no date parsing happens here.
                    target.connectedAt = in.nextString();
                    break;
                }
                default: {
                    // Unknown keys, including nested objects or arrays, are skipped whole so the
                    // loop stays aligned on the next name.
                    in.skipValue();
                    break;
                }
            }
        }
        in.endObject();
        return target;
    }

    @Override
    public void write(JsonWriter out, ConnectedGame target) throws IOException {
        out.beginObject();
        // Keys are written in the fixed order game_id, game_user_id, connected_at, whatever order
        // they were read in, and null fields are left out.
        if (target.gameId != null) {
            out.name("game_id");
            out.value(target.gameId);
        }
        if (target.gameUserId != null) {
            out.name("game_user_id");
            out.value(target.gameUserId);
        }
        if (target.connectedAt != null) {
            out.name("connected_at");
            out.value(target.connectedAt);
        }
        out.endObject();
    }
}
