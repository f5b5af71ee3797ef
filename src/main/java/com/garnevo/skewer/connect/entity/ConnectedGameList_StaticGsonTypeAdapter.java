/*
 * Gson type adapter that reads and writes ConnectedGameList without reflection, handing the games
 * array to the adapter Gson supplies for ConnectedGame[].
 */
package com.garnevo.skewer.connect.entity;

import com.github.gfx.static_gson.annotation.StaticGsonGenerated;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

//
// This file is auto-generated.
// Do not modify manually.
//

@StaticGsonGenerated
public class ConnectedGameList_StaticGsonTypeAdapter extends TypeAdapter<ConnectedGameList> {

    private final TypeAdapter<ConnectedGame[]> connectedGamesAdapter;

    public ConnectedGameList_StaticGsonTypeAdapter(Gson gson,
            TypeToken<ConnectedGameList> typeToken) {
        // The array adapter is looked up once here and reused for every read and write.
        connectedGamesAdapter = gson.getAdapter(
                TypeToken.get(ConnectedGame[].class));
    }

    @Override
    public ConnectedGameList read(JsonReader in) throws IOException {
        ConnectedGameList target = new ConnectedGameList();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // Only "games" is stored, and other keys are skipped, so extra server fields do not
            // break parsing. If "games" appears twice, the last value wins.
            switch (name) {
                case "games": {
                    target.games = connectedGamesAdapter.read(in);
                    break;
                }
                default: {
                    in.skipValue();
                    break;
                }
            }
        }
        in.endObject();
        return target;
    }

    @Override
    public void write(JsonWriter out, ConnectedGameList target) throws IOException {
        out.beginObject();
        // A null array leaves the key out rather than writing null, so a field that was absent is
        // still absent after a round trip.
        if (target.games != null) {
            out.name("games");
            connectedGamesAdapter.write(out, target.games);
        }
        out.endObject();
    }
}
