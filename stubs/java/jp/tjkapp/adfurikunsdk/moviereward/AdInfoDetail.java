// Stand-in for the ad mediation SDK's AdInfoDetail (not served): one ad network of an ad config, with its
// weights per country and its parameters.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdInfoDetail {
    private final String adNetworkKey;
    private final String userAdId;
    private String hint = "";
    private final HashMap<String, Integer> weight = new HashMap<>();
    private final HashMap<String, DeliveryWeightMode> deliveryWeightMode = new HashMap<>();
    private final Bundle params = new Bundle();
    private long startImpressionTime;

    public AdInfoDetail(String adNetworkKey, String userAdId) {
        this.adNetworkKey = adNetworkKey;
        this.userAdId = userAdId;
    }

    public String getAdNetworkKey() {
        return adNetworkKey;
    }

    public String getUserAdId() {
        return userAdId;
    }

    public String getHint() {
        return hint;
    }

    public HashMap<String, Integer> getWeight() {
        return weight;
    }

    public HashMap<String, DeliveryWeightMode> getDeliveryWeightMode() {
        return deliveryWeightMode;
    }

    public long getStartImpressionTime() {
        return startImpressionTime;
    }

    public Bundle convertParamToBundle() {
        return new Bundle(params);
    }

    /**
     * Reads the config's "settings": a list of {adnetwork_key, user_ad_id, weight, delivery_weight_mode, param};
     * a param that is a list (the in-house ad's content urls per country) is kept as a list of strings.
     */
    static void getAdInfoDetail(String appId, AdInfo adInfo, String json, boolean isTest) throws org.json.JSONException {
        JSONArray settings = new JSONArray(json);
        for (int i = 0; i < settings.length(); i++) {
            JSONObject item = settings.getJSONObject(i);
            AdInfoDetail detail = new AdInfoDetail(item.getString("adnetwork_key"), item.optString("user_ad_id"));
            detail.hint = item.optString("hint");
            JSONObject weight = item.optJSONObject("weight");
            JSONObject modes = item.optJSONObject("delivery_weight_mode");
            JSONObject param = item.optJSONObject("param");
            for (Iterator<String> keys = weight != null ? weight.keys() : null; keys != null && keys.hasNext(); ) {
                String country = keys.next();
                detail.weight.put(country, weight.getInt(country));
            }
            for (Iterator<String> keys = modes != null ? modes.keys() : null; keys != null && keys.hasNext(); ) {
                String country = keys.next();
                detail.deliveryWeightMode.put(country, DeliveryWeightMode.fromInt(modes.getInt(country)));
            }
            for (Iterator<String> keys = param != null ? param.keys() : null; keys != null && keys.hasNext(); ) {
                String key = keys.next();
                JSONArray list = param.optJSONArray(key);
                if (list != null) {
                    ArrayList<String> values = new ArrayList<>();
                    for (int j = 0; j < list.length(); j++) {
                        values.add(list.getString(j));
                    }
                    detail.params.putStringArrayList(key, values);
                } else {
                    detail.params.putString(key, param.getString(key));
                }
            }
            adInfo.getAdInfoDetailArray().add(detail);
        }
    }
}
