/*
 * Reads and writes BackupNotifyResponse as a JSON object whose only known key is user_id. Other
 * keys are skipped, and a null or absent user_id leaves the field null. Writing emits an empty
 * object when userId is null.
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

public class BackupNotifyResponse_StaticGsonTypeAdapter extends TypeAdapter<BackupNotifyResponse> {


  public BackupNotifyResponse_StaticGsonTypeAdapter(Gson gson, TypeToken<BackupNotifyResponse> typeToken) {
  }

  @Override
  public BackupNotifyResponse read(JsonReader in) throws IOException {
    BackupNotifyResponse target = new BackupNotifyResponse();
    in.beginObject();
    while(in.hasNext()) {
      String name = in.nextName();
      switch (name) {
        case "user_id": {
          // The null token is consumed explicitly, because nextString would throw on it.
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
          } else {
            target.userId = in.nextString();
          }
          break;
        }
        default:
          // skipValue discards a whole nested value, so the loop resumes at the next key.
          in.skipValue();
      }
    }
    in.endObject();
    return target;
  }

  @Override
  public void write(JsonWriter out, BackupNotifyResponse target) throws IOException {
    out.beginObject();
    if (target.userId != null) {
      out.name("user_id").value(target.userId);
    }
    out.endObject();
  }
}
