/*
 * Converts ExchangeTokenResponse to and from a JSON object by hand, mapping the snake_case keys
 * token_type and id_token onto the two fields. Reading walks the name/value pairs in any order. A
 * JSON null or an absent key leaves its field null. Writing leaves out any null field, so reading
 * the written output gives back the same values.
 */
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


  public ExchangeTokenResponse_StaticGsonTypeAdapter(Gson gson, TypeToken<ExchangeTokenResponse> typeToken) {
  }

  @Override
  public ExchangeTokenResponse read(JsonReader in) throws IOException {
    ExchangeTokenResponse target = new ExchangeTokenResponse();
    in.beginObject();
    while(in.hasNext()) {
      String name = in.nextName();
      switch (name) {
        case "token_type": {
          // A JSON null has to be consumed with nextNull, because nextString throws on a null
          // token. The field then keeps its null default.
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
          } else {
            target.tokenType = in.nextString();
          }
          break;
        }
        case "id_token": {
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
          } else {
            target.idToken = in.nextString();
          }
          break;
        }
        default:
          // Unknown keys are skipped whole, including nested objects or arrays, so the reader
          // stays lined up on the next name.
          in.skipValue();
      }
    }
    in.endObject();
    return target;
  }

  @Override
  public void write(JsonWriter out, ExchangeTokenResponse target) throws IOException {
    out.beginObject();
    if (target.tokenType != null) {
      out.name("token_type").value(target.tokenType);
    }
    if (target.idToken != null) {
      out.name("id_token").value(target.idToken);
    }
    out.endObject();
  }
}
