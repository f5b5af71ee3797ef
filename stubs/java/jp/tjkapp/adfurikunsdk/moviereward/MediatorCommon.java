// Stand-in for the ad mediation SDK's MediatorCommon (not served): what a movie mediator's way of loading
// (passive or auto) shares: the mediator it works for, the ad networks it targets, and the key that tells
// apart two entries of one ad network.
package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.ArrayList;

public class MediatorCommon {
    public MovieMediator mMovieMediator;
    public final ArrayList<String> targetAdNetworkKeys = new ArrayList<>();

    /** The ad network key, joined with the user ad id where the entry has one. */
    public String convertMultipleAdNetworkKey(String adNetworkKey, String userAdId) {
        if (userAdId == null || userAdId.isEmpty()) {
            return adNetworkKey;
        }
        return adNetworkKey + "_" + userAdId;
    }
}
