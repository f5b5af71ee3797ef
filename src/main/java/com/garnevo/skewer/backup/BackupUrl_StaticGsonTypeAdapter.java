/*
 * Maps the JSON keys request_url and user_id onto BackupUrl's fields and back. Key order in the
 * input does not matter, because each name goes through the switch. Null values and missing keys
 * leave the field null, unknown keys are skipped, and write leaves out null fields.
 */
package com.garnevo.skewer.backup;

import com.github.gfx.static_gson.annotation.StaticGsonGenerated;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@StaticGsonGenerated

public class BackupUrl_StaticGsonTypeAdapter extends TypeAdapter<BackupUrl> {


  public BackupUrl_StaticGsonTypeAdapter(Gson gson, TypeToken<BackupUrl> typeToken) {
  }

  @Override
  public BackupUrl read(JsonReader in) throws IOException {
    BackupUrl target = new BackupUrl();
    in.beginObject();
    while(in.hasNext()) {
      String name = in.nextName();
      switch (name) {
        case "user_id": {
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
          } else {
            target.userId = in.nextString();
          }
          break;
        }
        case "request_url": {
          // A null request_url is consumed and left as null, so the reader stays in position.
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
          } else {
            target.requestUrl = in.nextString();
          }
          break;
        }
        default:
          // Skipping unknown keys lets the reply carry extra fields without breaking parsing.
          in.skipValue();
      }
    }
    in.endObject();
    return target;
  }

  @Override
  public void write(JsonWriter out, BackupUrl target) throws IOException {
    out.beginObject();
    if (target.requestUrl != null) {
      out.name("request_url").value(target.requestUrl);
    }
    if (target.userId != null) {
      out.name("user_id").value(target.userId);
    }
    out.endObject();
  }
}
