/*
 * Turns an `HttpURLConnection`'s reply into a value object holding the request, the connection,
 * the raw JSON text of the body, and any error. `fromHttpConnection` picks the error or normal
 * stream, reads it to a string, and parses its first JSON value. It wraps that value with the
 * status code and keeps the body text when it is a JSON object or array. Parse or I/O failures
 * become a `Response` with `error` set and `rawResponse` null instead of an exception.
 */
package com.solnonia.login;

import com.solnonia.login.exception.TWMLoginException;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Response {
  private static final String          CODE_KEY                = "code";
  private static final String          BODY_KEY                = "body";
  private final HttpURLConnection      connection;
  private final Request                request;
  private final TWMLoginException      error;
  private final String                 rawResponse;

  public Response(Request request, HttpURLConnection connection) {
    this(request, connection, (TWMLoginException) null);
  }

  public Response(Request request, HttpURLConnection connection, String rawResponseString) {
    this(request, connection, rawResponseString, (TWMLoginException) null);
  }

  public Response(Request request, HttpURLConnection connection, TWMLoginException error) {
    this(request, connection, null, error);
  }

  public Response(Request request, HttpURLConnection connection, String rawResponseString, TWMLoginException error) {
    this.request = request;
    this.connection = connection;
    this.rawResponse = rawResponseString;
    this.error = error;
  }

  public static Response constructErrorResponse(Request request, HttpURLConnection connection, TWMLoginException error) {
    return new Response(request, connection, error);
  }

  /**
   * Wraps the parsed value as `{"body": value, "code": status}`. The code is 200 when there is no
   * connection, and it is logged but not stored in the `Response`.
   */
  private static Response createResponseFromObject(HttpURLConnection connection, Request request, Object object) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put(BODY_KEY, object);
      jsonObject.put(CODE_KEY, (null != connection) ? connection.getResponseCode() : 200);

      L.d("response code = " + jsonObject.opt(CODE_KEY));
      return createResponseFromObject(request, connection, jsonObject, object);
    } catch (JSONException e) {
      return new Response(request, connection, new TWMLoginException(e));
    } catch (IOException e) {
      return new Response(request, connection, new TWMLoginException(e));
    }
  }

  public static Response createResponseFromStream(InputStream stream, HttpURLConnection connection, Request request)
      throws IOException, JSONException {
    String streamStr = LoginUtils.readStreamToString(stream);
    return createResponseFromString(streamStr, connection, request);
  }

  public static Response createResponseFromString(String rawResponse, HttpURLConnection connection, Request request)
      throws JSONException {
    JSONTokener tokener = new JSONTokener(rawResponse);
    // Parses only the first JSON value in the text. An empty body throws `JSONException`, which
    // `fromHttpConnection` turns into an error response.
    Object returnObject = tokener.nextValue();
    return createResponseFromObject(connection, request, returnObject);
  }

  public static Response fromHttpConnection(HttpURLConnection connection, Request request) {
    InputStream stream = null;
    try {
      // Status 400 and above read the error stream, so a server error body is still parsed and
      // returned as `rawResponse` with `error` null. Callers must inspect the content to detect
      // failures.
      if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
        stream = connection.getErrorStream();
      } else {
        stream = connection.getInputStream();
      }
      return createResponseFromStream(stream, connection, request);
    } catch (JSONException e) {
      return new Response(request, connection, new TWMLoginException(e));
    } catch (IOException e) {
      return new Response(request, connection, new TWMLoginException(e));
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
        }
      }
    }
  }

  private static Response createResponseFromObject(Request request, HttpURLConnection connection, Object jsonObject, Object originalResponse) {
    if (jsonObject instanceof JSONObject) {
      Object bodyObject = ((JSONObject) jsonObject).opt(BODY_KEY);
      if (bodyObject instanceof JSONObject) {
        return new Response(request, connection, bodyObject.toString());
      } else if (bodyObject instanceof JSONArray) {
        return new Response(request, connection, bodyObject.toString());
      }
      // A body that is neither an object nor an array, such as a bare string or number, is
      // replaced by `JSONObject.NULL`, so `rawResponse` becomes the text `null`.
      jsonObject = JSONObject.NULL;
    }

    if (jsonObject != JSONObject.NULL) {
      throw new TWMLoginException("Got unexpected object type in response, class: " + jsonObject.getClass().getSimpleName());
    }
    return new Response(request, connection, jsonObject.toString());
  }

  public final HttpURLConnection getConnection() {
    return connection;
  }

  public final TWMLoginException getError() {
    return this.error;
  }

  public String getRawResponse() {
    return rawResponse;
  }

  public Request getRequest() {
    return request;
  }
}
