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


  public BackupNotifyResponse_StaticGsonTypeAdapter(Gson __gson, TypeToken<BackupNotifyResponse> type) {
  }

  @Override
  public BackupNotifyResponse read(JsonReader __w) throws IOException {
    BackupNotifyResponse obj = new BackupNotifyResponse();
    __w.beginObject();
    while(__w.hasNext()) {
      String _f = __w.nextName();
      switch (_f) {
        // Only user_id is read. An explicit null leaves userId null.
        case "user_id": {
          if (__w.peek() == JsonToken.NULL) {
            __w.nextNull();
          } else {
            obj.userId = __w.nextString();
          }
          break;
        }
        // Other keys are skipped.
        default:
          __w.skipValue();
      }
    }
    __w.endObject();
    return obj;
  }

  @Override
  public void write(JsonWriter __w, BackupNotifyResponse obj) throws IOException {
    __w.beginObject();
    // A null userId writes an empty object.
    if (obj.userId != null) {
      __w.name("user_id").value(obj.userId);
    }
    __w.endObject();
  }
}
