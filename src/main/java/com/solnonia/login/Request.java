package com.solnonia.login;

import android.net.Uri;
import android.os.Bundle;

import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.HttpMethod;
import com.solnonia.login.exception.TWMLoginException;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.Settings;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
  private static final String           IDENTITY_ID_PARAM         = "identityId";
  private static final String           IDENTITY_TYPE_PARAM       = "identityType";
  private static final String           ACCESS_TOKEN_PARAM        = "token";
  private static final String           AUTH_CODE_PARAM           = "authCode";
  private static final String           UID_PARAM                 = "userId";
  private static final String           CHANNEL                   = "channel";
  private static final String           ISO_8601_FORMAT_STRING    = "yyyy-MM-dd'T'HH:mm:ssZ";
  /**
   * Used for both the connect timeout and the read timeout, so a request can wait up to 5000 ms to
   * connect and then up to 5000 ms between reads.
   */
  private static final int              timeoutInMilliseconds     = 5000;
  private static volatile SSLSocketFactory stagingSocketFactory;
  private static volatile HostnameVerifier stagingHostnameVerifier;

  private Behavior                      behavior;
  private Callback                      callback;
  private Boolean                       isStaging                 = false;
  private HttpMethod                    httpMethod;
  private Bundle                        parameters;
  private TWMSession                    session;
  private String                        serverUrl;

  /**
   * Leaves parameters, method and behavior null; the method then defaults to GET, but `behavior`
   * must be set before sending, since the URL is built from `behavior.toString()`.
   */
  public Request(TWMSession session, String serverUrl) {
    this(session, serverUrl, null, null, null);
  }

  public Request(TWMSession session, String serverUrl, Bundle parameters, HttpMethod httpMethod, Behavior behavior) {
    this(session, serverUrl, parameters, httpMethod, behavior, null);
  }

  public Request(TWMSession session, String serverUrl, Bundle parameters, HttpMethod httpMethod, Behavior behavior, Callback callback) {
    // A null session falls back to the active session; every send reads tokens and IDs from this
    // session, so it must be non-null by then.
    this.session = (session == null) ? TWMSession.getActiveSession() : session;
    this.serverUrl = serverUrl;
    this.callback = callback;
    this.behavior = behavior;
    this.setHttpMethod(httpMethod);
    if (parameters != null) {
      // Copies the caller's Bundle so that `addCommonParameters` adds keys to this request's copy
      // only (a shallow copy; values are shared).
      this.parameters = new Bundle(parameters);
    } else {
      this.parameters = new Bundle();
    }
  }

  /**
   * Fills each session-derived key only when no String is stored under it. A caller-supplied
   * String wins, while a key holding null or a non-String value is overwritten with the session's
   * value. Runs on every URL build, so repeated sends keep the first values.
   */
  private void addCommonParameters() {
    if (parameters.getString(ACCESS_TOKEN_PARAM) == null) {
      parameters.putString(ACCESS_TOKEN_PARAM, session.getAccessToken());
    }
    if (parameters.getString(AUTH_CODE_PARAM) == null) {
      parameters.putString(AUTH_CODE_PARAM, session.getAuthCode());
    }
    if (parameters.getString(IDENTITY_TYPE_PARAM) == null) {
      parameters.putString(IDENTITY_TYPE_PARAM, session.getIdentityType().name());
    }
    if (parameters.getString(UID_PARAM) == null) {
      parameters.putString(UID_PARAM, session.getUserId());
    }
    if (parameters.getString(IDENTITY_ID_PARAM) == null) {
      parameters.putString(IDENTITY_ID_PARAM, session.getIdentityId());
    }
    if (parameters.getString(CHANNEL) == null) {
      parameters.putString(CHANNEL, session.getChannel());
    }
  }

  private String appendParametersToBaseUrl(String baseUrl) {
    Uri.Builder uriBuilder = new Uri.Builder().encodedPath(baseUrl);
    for (String key : parameters.keySet()) {
      Object value = parameters.get(key);
      if (value == null) {
        // A null value (for example a session field that was null) is sent as an empty query
        // value, `key=`.
        value = "";
      }
      if (isSupportedParameterType(value)) {
        uriBuilder.appendQueryParameter(key, parameterToString(value).toString());
      } else if (httpMethod == HttpMethod.GET) {
        // Reached only for GET. For other methods, unsupported values are silently left out of the
        // query.
        throw new IllegalArgumentException("Unsupported parameter type for GET request: " + value.getClass().getSimpleName());
      }
    }
    return uriBuilder.toString();
  }

  public static HttpURLConnection createConnection(URL url) throws IOException {
    return (HttpURLConnection) url.openConnection();
  }

  private static void disableSSLCertificateChecking() {

    TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
      @Override
      public X509Certificate[] getAcceptedIssuers() {
        return null;
      }

      @Override
      public void checkServerTrusted(X509Certificate[] chain, String authType) {
      }

      @Override
      public void checkClientTrusted(X509Certificate[] chain, String authType) {
      }
    } };

    try {
      SSLContext sc = SSLContext.getInstance("TLS");
      sc.init(null, trustAllCerts, new java.security.SecureRandom());
      stagingSocketFactory = sc.getSocketFactory();
      stagingHostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
          return true;
        }
      };
    } catch (KeyManagementException e) {
      L.e(e.getMessage(), e);
    } catch (NoSuchAlgorithmException e) {
      L.e(e.getMessage(), e);
    }
  }

  public static Response executeAndWait(Request request) {
    HttpURLConnection connection;
    try {
      connection = toHttpConnection(request);
    } catch (Exception e) {
      Response response = Response.constructErrorResponse(request, null, new TWMLoginException(e));
      runCallback(request, response);
      return response;
    }
    return executeConnectionAndWait(connection, request);
  }

  public static Response executeConnectionAndWait(HttpURLConnection connection, Request request) {
    Response response = Response.fromHttpConnection(connection, request);
    if (connection != null) {
      connection.disconnect();
    }
    runCallback(request, response);
    return response;
  }

  /**
   * Only these four kinds can be sent; null and any other type fail this test.
   */
  private static boolean isSupportedParameterType(Object value) {
    return (value instanceof String) || (value instanceof Boolean) || (value instanceof Number) || (value instanceof Date);
  }

  public static Request newPostRequest(TWMSession session, String serverUrl, Behavior behavior, Callback callback) {
    return new Request(session, serverUrl, null, HttpMethod.POST, behavior, callback);
  }

  private static String parameterToString(Object value) {
    if (value instanceof String) {
      return (String) value;
    } else if (value instanceof Boolean || value instanceof Number) {
      return value.toString();
    } else if (value instanceof Date) {
      // The `Z` pattern letter emits a numeric offset such as `+0800` in the device's default time
      // zone. A new formatter is built on each call.
      final SimpleDateFormat iso8601DateFormat = new SimpleDateFormat(ISO_8601_FORMAT_STRING, Locale.TAIWAN);
      return iso8601DateFormat.format(value);
    }
    throw new IllegalArgumentException("Unsupported parameter type.");
  }

  private static void processRequest(Request request, OutputStream outputStream) throws IOException, JSONException {
    Bundle parameters = request.getParameters();
    serializeParameters(parameters, outputStream);
  }

  /**
   * Runs the callback synchronously on the calling thread, so after `startRequest` it runs on the
   * executor thread. Any exception the callback throws is logged and swallowed, so the caller
   * still gets the response.
   */
  public static void runCallback(final Request request, final Response response) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        try {
          Callback callback = request.getCallback();
          if (callback != null) {
            callback.onCompleted(response, request.getBehavior());
          }
        } catch (NullPointerException e) {
          L.e(e.getMessage(), e);
        } catch (RuntimeException e) {
          L.e(e.getMessage(), e);
        } catch (Exception e) {
          L.e(e.getMessage(), e);
        }
      }
    };
    runnable.run();
  }

  /**
   * The body is a flat JSON object of strings. Booleans and numbers are sent as their text, so
   * `true` becomes `"true"`, and null or unsupported values are dropped. The writer uses the
   * platform default charset.
   */
  private static void serializeParameters(Bundle bundle, OutputStream outputStream) throws IOException, JSONException {
    Set<String> keys = bundle.keySet();
    Writer writer;
    writer = new OutputStreamWriter(outputStream);

    JSONObject jsonParam = new JSONObject();
    for (String key : keys) {
      Object value = bundle.get(key);
      if (!isSupportedParameterType(value)) {
        continue;
      }
      jsonParam.put(key, parameterToString(value));
    }
    L.d("jsonParam keys = " + jsonParam.names());
    writer.write(jsonParam.toString());
    // push the writer's buffered characters into the underlying stream
    writer.flush();
  }

  public static final void serializeToUrlConnection(Request request, HttpURLConnection connection) throws IOException {
    HttpMethod method = request.getHttpMethod();
    // GET requests get only the method and timeouts here; only POST sets headers and writes a
    // body.
    connection.setRequestMethod(method.name());
    connection.setConnectTimeout(timeoutInMilliseconds);
    connection.setReadTimeout(timeoutInMilliseconds);
    if (method == HttpMethod.POST) {
      connection.setRequestProperty("Content-Type", "application/json");
      connection.setRequestProperty("Content-Language", "utf-8");
      connection.setUseCaches(false);
      connection.setDoInput(true);
      connection.setDoOutput(true);
      OutputStream outputStream = null;
      try {
        outputStream = new BufferedOutputStream(connection.getOutputStream());
        // A timeout is rethrown unchanged. Any other failure, including `JSONException`, is
        // wrapped in `IOException`. In both cases the stream is flushed and closed in `finally`.
        processRequest(request, outputStream);
      } catch (SocketTimeoutException e) {
        L.e(e.getMessage(), e);
        throw e;
      } catch (Exception e) {
        L.e(e.getMessage(), e);
        throw new IOException(e);
      } finally {
        if (outputStream != null) {
          outputStream.flush();
          outputStream.close();
        }
      }
    }
  }

  public static HttpURLConnection toHttpConnection(Request request) {
    URL url;
    try {
      // Building the URL also adds the common parameters as a side effect, so this must run before
      // the body is serialized.
      url = new URL(request.getUrlForSingleRequest());
    } catch (MalformedURLException e) {
      throw new TWMLoginException("could not construct URL for request", e);
    }
    HttpURLConnection connection;
    try {
      connection = createConnection(url);
      if (request.isForStaging() && connection instanceof HttpsURLConnection && stagingSocketFactory != null && stagingHostnameVerifier != null) {
        ((HttpsURLConnection) connection).setSSLSocketFactory(stagingSocketFactory);
        ((HttpsURLConnection) connection).setHostnameVerifier(stagingHostnameVerifier);
      }
      serializeToUrlConnection(request, connection);
    } catch (IOException e) {
      // Every failure here surfaces as `TWMLoginException`. `executeAndWait` turns that into an
      // error `Response` and still calls the callback.
      throw new TWMLoginException("could not construct request body", e);
    } catch (Exception e) {
      throw new TWMLoginException("could not construct request body", e);
    }
    return connection;
  }

  /**
   * Blocks until the response is read, so this must not be called on the main thread;
   * `startRequest` is the asynchronous form.
   */
  public final Response executeAndWait() {
    return executeAndWait(this);
  }

  public final Behavior getBehavior() {
    return this.behavior;
  }

  public final Callback getCallback() {
    return this.callback;
  }

  public final HttpMethod getHttpMethod() {
    return this.httpMethod;
  }

  public final Bundle getParameters() {
    return this.parameters;
  }

  public final TWMSession getTWMSession() {
    return this.session;
  }

  public final String getUrlForSingleRequest() {
    if (isForStaging()) {
      disableSSLCertificateChecking();
    }

    String baseUrl = "https://" + serverUrl + "/" + behavior.toString();

    addCommonParameters();
    // A POST sends the parameters in its body (serializeParameters), so its URL stays bare.
    String url = httpMethod == HttpMethod.GET ? appendParametersToBaseUrl(baseUrl) : baseUrl;

    // Logs only the base URL, without the query string.
    L.d("connect to " + baseUrl);

    return url;
  }

  public final Boolean isStaging() {
    return this.isStaging;
  }

  private boolean isForStaging() {
    // Either this request's flag or the session's staging flag selects the staging path.
    return isStaging() || session.isStaging();
  }

  public final void setCallback(Callback callback) {
    this.callback = callback;
  }

  public final void setHttpMethod(HttpMethod httpMethod) {
    // A null method becomes GET. For example, `new Request(session, host)` sends a GET with
    // parameters in the query string.
    this.httpMethod = (httpMethod != null) ? httpMethod : HttpMethod.GET;
  }

  public final void setParameters(Bundle parameters) {
    this.parameters = parameters;
  }

  public final void setStaging(Boolean isStaging) {
    this.isStaging = isStaging;
  }

  public final void setTWMSession(TWMSession session) {
    this.session = session;
  }

  /**
   * Returns at once. The result is delivered only through the callback, and exceptions thrown
   * while executing are logged rather than propagated.
   */
  public final void startRequest() {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        try {
          executeAndWait();
        } catch (NullPointerException e) {
          L.e(e.getMessage(), e);
        } catch (RuntimeException e) {
          L.e(e.getMessage(), e);
        } catch (Exception e) {
          L.e(e.getMessage(), e);
        }
      }
    };
    Settings.getExecutor().execute(runnable);
  }

  public interface Callback {
    void onCompleted(Response response, Behavior behavior);
  }
}
