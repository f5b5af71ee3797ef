package com.garnevo.skewer.account.internal.jwt;

import com.github.gfx.static_gson.annotation.StaticGsonGenerated;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@StaticGsonGenerated

public class ExchangeTokenResponse_StaticGsonTypeAdapter extends TypeAdapter<ExchangeTokenResponse> {


  /**
   * Both arguments are unused, and the adapter keeps no state.
   */
  public ExchangeTokenResponse_StaticGsonTypeAdapter(Gson __gson, TypeToken<ExchangeTokenResponse> type) {
  }

  @Override
  public ExchangeTokenResponse read(JsonReader __w) throws IOException {
    ExchangeTokenResponse obj = new ExchangeTokenResponse();
    // Expects a JSON object. Any other top-level token makes beginObject throw.
    __w.beginObject();
    while(__w.hasNext()) {
      String _f = __w.nextName();
      switch (_f) {
        case "token_type": {
          // An explicit null is consumed and leaves the field null, the same as an absent key.
          if (__w.peek() == JsonToken.NULL) {
            __w.nextNull();
          } else {
            obj.tokenType = __w.nextString();
          }
          break;
        }
        case "id_token": {
          if (__w.peek() == JsonToken.NULL) {
            __w.nextNull();
          } else {
            obj.idToken = __w.nextString();
          }
          break;
        }
        // Unknown keys are skipped, so extra server fields do not break parsing.
        default:
          __w.skipValue();
      }
    }
    __w.endObject();
    return obj;
  }

  @Override
  public void write(JsonWriter __w, ExchangeTokenResponse obj) throws IOException {
    __w.beginObject();
    // Null fields are left out rather than written as JSON null.
    if (obj.tokenType != null) {
      __w.name("token_type").value(obj.tokenType);
    }
    if (obj.idToken != null) {
      __w.name("id_token").value(obj.idToken);
    }
    __w.endObject();
  }
}
