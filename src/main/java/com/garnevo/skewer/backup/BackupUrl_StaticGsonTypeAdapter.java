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


  public BackupUrl_StaticGsonTypeAdapter(Gson __gson, TypeToken<BackupUrl> type) {
  }

  @Override
  public BackupUrl read(JsonReader __w) throws IOException {
    BackupUrl obj = new BackupUrl();
    __w.beginObject();
    while(__w.hasNext()) {
      String _f = __w.nextName();
      // Keys may come in any order, and unknown ones are skipped.
      switch (_f) {
        case "user_id": {
          if (__w.peek() == JsonToken.NULL) {
            __w.nextNull();
          } else {
            obj.userId = __w.nextString();
          }
          break;
        }
        case "request_url": {
          // An explicit null leaves the field null, as does an absent key.
          if (__w.peek() == JsonToken.NULL) {
            __w.nextNull();
          } else {
            obj.requestUrl = __w.nextString();
          }
          break;
        }
        default:
          __w.skipValue();
      }
    }
    __w.endObject();
    return obj;
  }

  @Override
  public void write(JsonWriter __w, BackupUrl obj) throws IOException {
    __w.beginObject();
    // Null fields are left out, so a fully null object writes {}.
    if (obj.requestUrl != null) {
      __w.name("request_url").value(obj.requestUrl);
    }
    if (obj.userId != null) {
      __w.name("user_id").value(obj.userId);
    }
    __w.endObject();
  }
}
