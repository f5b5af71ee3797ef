// Stand-in for the ad mediation SDK's GlossomAdsLoader (not served): runs one HTTP request on its own
// thread, hands the connection to the subclass's task to read, and reports the response to the listener
// on the given handler.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Runs one HTTP request per load on a new thread. A null or empty URL makes load return false
 * without starting anything. For a POST with a body it writes the body, gzipped when
 * mBodyCompression is 1, and then passes the connection to the subclass's task. A socket timeout
 * or I/O error is recorded in the response, and the connection is always disconnected. The result
 * is reported only if requestTask still refers to that thread, so cancelRequest, which clears
 * requestTask, suppresses the report. A MultiTaskRunnable is posted after the connect and read
 * timeouts added together.
 */
public abstract class GlossomAdsLoader {
    public enum HttpMethod {
        GET,
        POST
    }

    public interface OnLoaderFinishListener {
        void finishLoad(GlossomAdsResponse response);
    }

    protected Handler mHandler;
    protected OnLoaderFinishListener mListener;
    protected String mUrl;
    protected HttpMethod mHttpMethod;
    protected String mParamsString;
    protected HashMap<String, String> mParams;
    protected JSONObject mJsonObject;
    protected int mReadTimeout;
    protected int mConnectionTimeout;
    protected int mBodyCompression;

    private volatile HttpURLConnection connection;
    public volatile Thread requestTask;
    public GlossomAdsResponse response;

    protected abstract void task(HttpURLConnection connection, GlossomAdsResponse response, String bodyString) throws IOException;

    /** Starts the request; false when it cannot start. */
    public boolean load() {
        if (mUrl == null || mUrl.isEmpty()) {
            return false;
        }
        response = createResponse();
        requestTask = new Thread(new Runnable() {
            @Override
            public void run() {
                GlossomAdsResponse result = response;
                try {
                    connection = (HttpURLConnection) new URL(mUrl).openConnection();
                    connection.setReadTimeout(mReadTimeout);
                    connection.setConnectTimeout(mConnectionTimeout);
                    connection.setRequestMethod(mHttpMethod == HttpMethod.POST ? "POST" : "GET");
                    if (mHttpMethod == HttpMethod.POST && mParamsString != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        if (mBodyCompression == 1) {
                            connection.setRequestProperty("Content-Encoding", "gzip");
                        }
                        try (OutputStream out = mBodyCompression == 1
                                ? new GZIPOutputStream(connection.getOutputStream()) : connection.getOutputStream()) {
                            out.write(mParamsString.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    task(connection, result, mParamsString);
                } catch (java.net.SocketTimeoutException e) {
                    result.setTimeout(true);
                    result.setErrorMessage(String.valueOf(e.getMessage()));
                } catch (IOException e) {
                    result.setErrorMessage(String.valueOf(e.getMessage()));
                } finally {
                    cancel();
                }
                if (requestTask == Thread.currentThread()) {
                    requestTask = null;
                    notifyResponse(result);
                }
            }
        }, "GlossomAdsLoader");
        requestTask.start();
        if (mHandler != null) {
            mHandler.postDelayed(new MultiTaskRunnable(this, 5), mConnectionTimeout + mReadTimeout);
        }
        return true;
    }

    public GlossomAdsResponse createResponse() {
        GlossomAdsResponse result = new GlossomAdsResponse();
        result.setRequestUrl(mUrl);
        return result;
    }

    /** Hands the response to the listener, on the handler where one is given. */
    public void notifyResponse(final GlossomAdsResponse result) {
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.finishLoad(result);
                }
            }
        };
        if (mHandler != null) {
            mHandler.post(finish);
        } else {
            finish.run();
        }
    }

    /** Stops the pending request; its response is not reported. */
    public void cancelRequest() {
        requestTask = null;
        cancel();
    }

    public void cancel() {
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }
}
