/*
 * Transfers a byte payload to or from a storage URL with blocking OkHttp calls and maps each HTTP
 * outcome to an XflagBackupException code. Uploads are PUTs with a Content-MD5 header. Downloads
 * are GETs whose body is checked against the MD5 in the ETag header. The public upload and
 * download wrap the single-try methods in a recursive retry. It repeats only codes 203 and 206,
 * makes at most three attempts, and then throws the last error.
 */
package com.garnevo.skewer.backup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.ByteString;

@Keep
public class CloudStorage {

    private static final String TAG = "CloudStorage";
    /**
     * Content type of the PUT body; the raw bytes are sent as they are.
     */
    private static final MediaType BLOB_MEDIA_TYPE
            = MediaType.parse("application/octet-stream");
    /**
     * Highest retry index allowed. Attempts are numbered from 0, so up to MAX_RETRY + 1 = 3
     * attempts run.
     */
    private static final int MAX_RETRY = 2;
    private OkHttpClient httpClient;

    /**
     * Builds a new client from the given one and adds a logging interceptor, leaving the caller's
     * client unchanged.
     */
    public CloudStorage(@NonNull OkHttpClient client) {
        client = client.newBuilder()
                .addInterceptor(new HttpLoggingInterceptor())
                .build();
        httpClient = client;
    }

    // signature/IO failures (203) and S3 internal server errors (206) are retried
    private boolean isRetryException(XflagBackupException e) {
        // Codes 205 (403), 201 (404), 204 (timeout) and 1 (anything else) are outside this set, so
        // they end the retry at once.
        int errorCode = e.getCode();
        return errorCode == 203
                || errorCode == 206;
    }

    @VisibleForTesting
    public void uploadOnce(@NonNull String requestUrl, @NonNull byte[] data)
            throws XflagBackupException {
        RequestBody requestBody = RequestBody.create(BLOB_MEDIA_TYPE, data);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);
        requestBuilder.method("PUT", requestBody);
        // A 400 reply to this PUT is mapped below to 203, a failed signature check, so it is
        // retried.
        final String contentMd5 = ByteString.of(data).md5().base64();
        requestBuilder.addHeader("Content-MD5", contentMd5);

        Request request = requestBuilder.build();
        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            boolean isSuccessful = response.isSuccessful(); // http status code 200..299 means success
            int s3StatusCode = response.code();
            if (isSuccessful) {
                return; // upload complete
            } else if (s3StatusCode == 403) {
                throw new XflagBackupException(205,
                        "forbidden access to S3");
            } else if (s3StatusCode == 500) {
                throw new XflagBackupException(206,
                        "S3 returns Internal Server Error");
            } else if (s3StatusCode == 400) {
                throw new XflagBackupException(203,
                        "upload signature validation is failed");
            } else {
                throw new XflagBackupException(1,
                        "no handled http status: " + s3StatusCode);
            }
        } catch (SocketTimeoutException e) {
            throw new XflagBackupException(204,
                    "upload timeout. current timeout millis: " + httpClient.writeTimeoutMillis());
        } catch (IOException e) {
            // Any other I/O failure, such as a dropped connection, maps to 203 and is therefore
            // retried.
            throw new XflagBackupException(203, e);
        } finally {
            // Closing the response releases the connection on every path, including the early
            // return and each throw.
            if (response != null) {
                response.close();
            }
        }
    }

    @VisibleForTesting
    public byte[] downloadOnce(@NonNull String requestUrl) throws XflagBackupException {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Response response = null;

        try {
            response = httpClient.newCall(request).execute();
            boolean isSuccessful = response.isSuccessful();
            int s3StatusCode = response.code();
            if (isSuccessful) {
                ResponseBody body = response.body();
                // bytes() reads the whole body into memory, which the MD5 check needs.
                final byte[] contentBytes = body.bytes();
                final String eTag = extractETagHeader(response);
                // A body whose MD5 differs from the ETag counts as 203, so a corrupted transfer is
                // downloaded again.
                if (isValidMd5(eTag, contentBytes)) {
                    return contentBytes;
                } else {
                    throw new XflagBackupException(203,
                            "download signature validation is failed");
                }
            } else if (s3StatusCode == 404) {
                // A missing backup is not in the retry set, so the caller learns of it after one
                // attempt.
                throw new XflagBackupException(201,
                        "backup data is not found");
            } else if (s3StatusCode == 500) {
                throw new XflagBackupException(206,
                        "S3 returns Internal Server Error");
            } else {
                throw new XflagBackupException(1,
                        "no handleded S3 status: " + s3StatusCode);
            }
        } catch (SocketTimeoutException e) {
            throw new XflagBackupException(204,
                    "download timeout. current timeout millis:" + httpClient.readTimeoutMillis());
        } catch (IOException e) {
            throw new XflagBackupException(203, e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    public void upload(@NonNull String requestUrl, @NonNull byte[] data)
            throws XflagBackupException {
        // The starting exception is thrown only if retryTime 0 already exceeds MAX_RETRY. With
        // MAX_RETRY at 2, the first attempt always runs.
        upload(0, new XflagBackupException(1,
                "uninitialize error"), requestUrl, data);
    }

    private void upload(int retryTime, @NonNull XflagBackupException lastException,
                        @NonNull String requestUrl, @NonNull byte[] data)
            throws XflagBackupException {
        // Example: a 500 on every try gives 206 at retryTime 0, 1 and 2, and then the call with
        // retryTime 3 throws the 206 from the third attempt.
        if (retryTime > MAX_RETRY) {
            throw lastException;
        }
        try {
            uploadOnce(requestUrl, data);
        } catch (XflagBackupException e) {

            // Recursion depth is bounded by MAX_RETRY, and the next attempt starts with no delay.
            if (isRetryException(e)) {
                upload(retryTime + 1, e, requestUrl, data);
            } else {
                throw e;
            }
        }
    }

    public byte[] download(@NonNull String requestUrl) throws XflagBackupException {
        return download(0, new XflagBackupException(1,
                "uninitialize error"), requestUrl);
    }

    private byte[] download(int retryTime, @NonNull XflagBackupException lastException,
                            @NonNull String requestUrl) throws XflagBackupException {
        if (retryTime > MAX_RETRY) {
            throw lastException;
        }
        try {
            return downloadOnce(requestUrl);
        } catch (XflagBackupException e) {
            if (isRetryException(e)) {
                return download(retryTime + 1, e, requestUrl);
            } else {
                throw e;
            }
        }
    }

    // takes the 32 hex characters after the opening quote of the ETag
    @VisibleForTesting
    public String extractETagHeader(@NonNull Response response) {
        String eTag = response.header("ETag", "");
        // At least 34 characters are required, the length of a quoted 32-character digest. Shorter
        // or missing ETags become empty, and an empty string never equals a 32-character hex MD5.
        if (eTag.length() > 33) {

            eTag = eTag.substring(1, 33);
        } else {
            eTag = "";
        }
        return eTag;
    }

    @VisibleForTesting
    public boolean isValidMd5(@NonNull String eTag, byte[] data) {
        // A null body fails the check instead of throwing.
        if (data == null) {
            return false;
        }
        // okio's hex() is lowercase, and equals is case-sensitive, so the ETag digits must be
        // lowercase to match.
        return ByteString.of(data).md5().hex().equals(eTag);
    }
}
