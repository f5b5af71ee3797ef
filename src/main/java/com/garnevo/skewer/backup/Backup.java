/*
 * Runs the client side of save-data backup. It asks the API server for a storage request URL, then
 * moves the bytes to or from that URL with CloudStorage, and it can report a finished backup or
 * restore. Each public call builds a fresh Retrofit client that carries the auth header
 * interceptor and enqueues the request, so results arrive on callbacks rather than as return
 * values. BackupApiCallback turns API failures into XflagBackupException. Storage failures come
 * from CloudStorage and reach the same onFail.
 */
package com.garnevo.skewer.backup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.garnevo.skewer.account.XflagAuthHeaderInterceptor;
import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.net.Environment;
import com.garnevo.skewer.net.HttpClientProvider;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import okio.ByteString;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

@Keep
public class Backup {

    /**
     * Sent as message_id to the notify endpoint, so the server can tell a backup report from a
     * restore report.
     */
    private static final int MESSAGE_ID_BACKUP_COMPLETE = 1;
    private static final int MESSAGE_ID_RESTORE_COMPLETE = 2;

    /**
     * These timeouts apply only to the storage client. The API client built for each call keeps
     * the shared client's own timeouts.
     */
    private static final int DEFAULT_READ_TIMEOUT_SECONDS = 10;
    private static final int DEFAULT_WRITE_TIMEOUT_SECONDS = 30;

    /**
     * A copy of the shared client with the chosen timeouts, reused for every storage transfer. It
     * does not get the auth header interceptor that buildApiClient adds.
     */
    private final OkHttpClient cloudStorageClient;

    public Backup() {
        this(DEFAULT_READ_TIMEOUT_SECONDS, DEFAULT_WRITE_TIMEOUT_SECONDS);
    }

    public Backup(int readTimeoutSeconds, int writeTimeoutSeconds) {
        OkHttpClient httpClient = HttpClientProvider.getSharedHttpClient();
        httpClient = httpClient.newBuilder()
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)
                .build();
        this.cloudStorageClient = httpClient;
    }

    private BackupApi buildApiClient() {
        OkHttpClient baseClient = HttpClientProvider.getSharedHttpClient();
        baseClient = baseClient.newBuilder()
                .addInterceptor(new XflagAuthHeaderInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(baseClient)
                .baseUrl(Environment.getApiEndpoint())
                .addConverterFactory(XflagGson.getConverterFactory())
                .callbackExecutor(baseClient.dispatcher().executorService())
                .build();

        return retrofit.create(BackupApi.class);
    }

    public void upload(@NonNull byte[] data, @NonNull String gameUserId, @NonNull final UploadCallback uploadCallback) {
        // An empty ID fails at once on the caller's thread, before any request is made. Every
        // later error arrives through uploadCallback.onFail instead.
        if (gameUserId.isEmpty()) {
            throw new IllegalArgumentException("gameUserId must not be empty");
        }

        BackupApi backupApi = buildApiClient();

        // Base64 MD5 of the payload, sent when asking for the upload URL. CloudStorage computes
        // the same value again for the Content-MD5 header of the PUT.
        final String contentMd5 = ByteString.of(data).md5().base64();

        backupApi.getUploadURL(gameUserId, contentMd5)
                .enqueue(new BackupApiCallback<BackupUrl>(uploadCallback) {
                    @Override
                    public final void onSuccess(Call<BackupUrl> call, Response<BackupUrl> response) {
                        CloudStorage cloudStorage = new CloudStorage(cloudStorageClient);
                        try {
                            // The upload runs synchronously on the callback thread, including
                            // CloudStorage's retries, and finishes before the caller is told of
                            // success.
                            cloudStorage.upload(response.body().requestUrl, data);
                            uploadCallback.onSuccess();
                        } catch (XflagBackupException e) {
                            uploadCallback.onFail(e);
                        }
                    }
                });
    }

    public void download(@NonNull final DownloadCallback downloadCallback) {
        BackupApi backupApi = buildApiClient();

        backupApi.getDownloadURL()
                .enqueue(new BackupApiCallback<BackupUrl>(downloadCallback) {
                    @Override
                    public final void onSuccess(Call<BackupUrl> call, Response<BackupUrl> response) {
                        CloudStorage cloudStorage = new CloudStorage(cloudStorageClient);
                        try {
                            // These bytes have already passed CloudStorage's MD5 check against the
                            // ETag, after any retries.
                            byte[] data = cloudStorage.download(response.body().requestUrl);
                            downloadCallback.onSuccess(data);
                        } catch (XflagBackupException e) {
                            downloadCallback.onFail(e);
                        }
                    }
                });
    }

    public void notifyBackupCompleted(@NonNull String gameUserId,
                                      @NonNull final NotifyCompletedCallback callback) {
        notifyCompleted(MESSAGE_ID_BACKUP_COMPLETE, gameUserId, callback);
    }

    public void notifyRestoreCompleted(@NonNull String gameUserId,
                                       @NonNull final NotifyCompletedCallback callback) {
        notifyCompleted(MESSAGE_ID_RESTORE_COMPLETE, gameUserId, callback);
    }

    /**
     * Shared by both notify methods. The empty-ID check throws on the caller's thread and does not
     * go through the callback.
     */
    private void notifyCompleted(int messageId,
                                 @NonNull String gameUserId,
                                 @NonNull final NotifyCompletedCallback notifyCallback) {
        if (gameUserId.isEmpty()) {
            throw new IllegalArgumentException("gameUserId must not be empty");
        }

        BackupApi backupApi = buildApiClient();

        backupApi.postNotify(gameUserId, messageId)
                .enqueue(new BackupApiCallback<BackupNotifyResponse>(notifyCallback) {
                    @Override
                    public final void onSuccess(Call<BackupNotifyResponse> call,
                                                Response<BackupNotifyResponse> response) {
                        String userId = response.body().userId;
                        notifyCallback.onSuccess(userId);
                    }
                });
    }
}
