/*
 * Retrofit endpoints on the API server. PUT and GET on /backups/main return a BackupUrl holding
 * the storage URL for upload or download, and POST /backups/notify reports a finished backup or
 * restore.
 */
package com.garnevo.skewer.backup;

import androidx.annotation.Keep;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

@Keep

public interface BackupApi {

    @PUT("/backups/main")
    Call<BackupUrl> getUploadURL(@Query("game_user_id") String gameUserId,
                                 @Query("content_md5") String contentMd5);

    @GET("/backups/main")
    Call<BackupUrl> getDownloadURL();

    @POST("/backups/notify")
    Call<BackupNotifyResponse> postNotify(@Query("game_user_id") String gameUserId,
                                          @Query("message_id") int messageID);

    class Builder {

    }
}
