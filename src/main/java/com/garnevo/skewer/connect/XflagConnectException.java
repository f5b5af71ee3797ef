/*
 * Exception for Connect API errors, with a factory that turns an error response body into a
 * numeric code. ApiErrorEntity parses the body and uses MessageConverter, which looks the server's
 * message string up in the Converter table to get the code.
 */
package com.garnevo.skewer.connect;

import androidx.annotation.NonNull;

import com.garnevo.skewer.exception.XflagException;
import com.garnevo.skewer.net.ApiErrorEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.ResponseBody;

public class XflagConnectException extends XflagException {

  @Retention(RetentionPolicy.SOURCE)
  public @interface ConnectErrorCode {
  }

  public XflagConnectException(@ConnectErrorCode int code, String description) {
    super(code, description);
  }

  public XflagConnectException(@ConnectErrorCode int code, @NonNull Throwable cause) {
    super(code, cause);
  }

  public static XflagConnectException fromErrorResponse(@NonNull ResponseBody responseBody) {
    ApiErrorEntity entity = ApiErrorEntity.fromResponse(responseBody, new MessageConverter());

    // A handled error keeps its cause; code 3 means the body could not be parsed and reports the
    // raw error text; otherwise the entity's description is used.
    if (entity.isHandleError()) {
      return new XflagConnectException(entity.code, entity.cause);
    } else if (entity.code == 3) {
      return new XflagConnectException(entity.code,
          "cannot parse response: " + entity.error);
    } else {
      return new XflagConnectException(entity.code, entity.description);
    }
  }

  public static class MessageConverter implements ApiErrorEntity.Message2Code {

    @Override
    public final int toErrorCode(String message) {
      // A null message gives code 3; a non-null message that matches no entry falls back to
      // unknown, code 305.
      Converter converter = Converter.invalid_response;
      if (message != null) {
        converter = Converter.unknown;
        for (Converter v : Converter.values()) {
          // The message here is never null, so invalid_response, whose message is null, never
          // matches; "session_expired", for example, gives 302.
          if (message.equals(v.message)) {
            converter = v;
            break;
          }
        }
      }
      return converter.code;
    }

  }

  public enum Converter {
    not_connected(301, "not_connected"),
    session_expired(302, "session_expired"),
    id_token_expired(303, "id_token_expired"),
    duplicate_game_user_id(304, "duplicate_game_user_id"),
    invalid_response(3, null),
    /**
     * The empty message only matches an empty server message, which also yields 305.
     */
    unknown(305, "");

    public final int code;
    public final String message;

    Converter(int code, String message) {
      this.code = code;
      this.message = message;
    }
  }
}
