package com.garnevo.skewer.connect;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.garnevo.skewer.account.XflagAuthHeaderInterceptor;
import com.garnevo.skewer.connect.entity.ConnectedGame;
import com.garnevo.skewer.connect.entity.ConnectedGameList;
import com.garnevo.skewer.connect.entity.DisconnectGame;
import com.garnevo.skewer.connect.entity.Session;
import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.net.Environment;
import com.garnevo.skewer.net.HttpClientProvider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Provides a high-level interfaces to Connect API.
 */
@Keep
public class Connect {

    /**
     * Builds a fresh Retrofit client on every call. It derives from the shared OkHttp client, so
     * that client's settings are kept, and adds the auth header and logging interceptors only for
     * this API.
     */
    private ConnectApi buildApiClient() {
        OkHttpClient httpClient = HttpClientProvider.getSharedHttpClient();

        // Interceptors run in the order added, so logging sits after the auth header is applied.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // The id_token is sent in the request URL, so nothing is logged.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder clientBuilder = httpClient.newBuilder()
                .addInterceptor(new XflagAuthHeaderInterceptor())
                .addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .client(clientBuilder.build())
                .baseUrl(Environment.getApiEndpoint())
                .addConverterFactory(XflagGson.getConverterFactory())
                .build();

        return retrofit.create(ConnectApi.class);
    }

    /**
     * Connects an account with the given id_token.
     *
     * @param idToken     An id_token sent to /connect.
     * @param forceUpdate Sent as force_update.
     * @param callback    A callback of the result.
     */
    public void connect(@NonNull String idToken, boolean forceUpdate,
                        @NonNull final ConnectCallback callback) {
        // Runs asynchronously, and the result arrives on the callback. I/O failures, HTTP errors
        // and unauthorized results all reach callback.onFail through ConnectApiCallback.
        buildApiClient().connect(idToken, forceUpdate)
                .enqueue(new ConnectApiCallback<ConnectedGame>(callback) {
                    @Override
                    public void onSuccess(Call<ConnectedGame> call,
                                          Response<ConnectedGame> response) {
                        // Either id may be null if the server omitted the field or sent JSON null,
                        // because the adapter leaves it unset.
                        String gameId = response.body().gameId;
                        String gameUserId = response.body().gameUserId;
                        callback.onSuccess(gameId, gameUserId);
                    }
                });
    }

    /**
     * Creates a session code.
     *
     * @param gameId   a game_id to be connected to the session.
     * @param callback A callback of the result.
     */
    public void createSession(@NonNull String gameId,
                              @NonNull final CreateSessionCallback callback) {
        buildApiClient().createSession(gameId)
                .enqueue(new ConnectApiCallback<Session>(callback) {
                    @Override
                    public void onSuccess(Call<Session> call, Response<Session> response) {
                        // The code is null when the response has no "code" value.
                        callback.onSuccess(response.body().code);
                    }
                });
    }

    /**
     * Disconnects the account of the given game_id.
     *
     * @param gameId   A game_id connected to the app.
     * @param callback A callback of the result.
     */
    public void disconnect(@NonNull String gameId,
                           @NonNull final DisconnectCallback callback) {
        buildApiClient().disconnect(gameId)
                .enqueue(new ConnectApiCallback<DisconnectGame>(callback) {
                    @Override
                    public void onSuccess(Call<DisconnectGame> call,
                                          Response<DisconnectGame> response) {
                        callback.onSuccess(response.body().gameId);
                    }
                });
    }

    /**
     * Finds all of the games connected to the account.
     *
     * @param callback A callback of the result.
     */
    public void findConnectedGames(@NonNull final FindConnectedGamesCallback callback) {
        buildApiClient().findConnectedGames()
                .enqueue(new ConnectApiCallback<ConnectedGameList>(callback) {
                    @Override
                    public void onSuccess(Call<ConnectedGameList> call,
                                          Response<ConnectedGameList> response) {
                        // The array is null, not empty, when the response has no "games" key.
                        ConnectedGame[] games = response.body().games;
                        callback.onSuccess(games);
                    }
                });
    }

}
