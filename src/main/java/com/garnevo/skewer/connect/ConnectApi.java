/*
 * Declares the Retrofit endpoints of the Connect API, which Connect turns into a client; each
 * method builds a Call that sends its arguments as URL query parameters and decodes the JSON body
 * into the matching entity.
 */
package com.garnevo.skewer.connect;

import androidx.annotation.Keep;

import com.garnevo.skewer.connect.entity.ConnectedGame;
import com.garnevo.skewer.connect.entity.ConnectedGameList;
import com.garnevo.skewer.connect.entity.DisconnectGame;
import com.garnevo.skewer.connect.entity.Session;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

@Keep
public interface ConnectApi {

    /**
     * Both arguments go in the query string, so the id_token appears in the request URL.
     */
    @POST("/connect")
    Call<ConnectedGame> connect(@Query("id_token") String idToken,
                                @Query("force_update") boolean forceUpdate);

    @PUT("/connect/session")
    Call<Session> createSession(@Query("game_id") String gameId);

    @DELETE("/connect")
    Call<DisconnectGame> disconnect(@Query("game_id") String gameId);

    @GET("/connect/games")
    Call<ConnectedGameList> findConnectedGames();

    class Builder {
    }

}
