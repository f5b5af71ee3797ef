// Stand-in for the ad mediation SDK's AdInfoConfig (not served): the "config" settings of an ad config,
// each read from its snake_case key.
package jp.tjkapp.adfurikunsdk.moviereward;

import org.json.JSONObject;

public class AdInfoConfig {
    public int adnwInitializeInterval = 0;
    public int adnwTimeout = 0;
    public int availabilityCheck = 0;
    public int checkAdView = 0;
    public int checkExpiredInterval = 0;
    public int checkPixelCount = 0;
    public int customMaxKeyLength = 0;
    public int customMaxKeyNum = 0;
    public int customMaxValueLength = 0;
    public int debugLogMaxLength = 4096;
    public int debugLogSendOnlyWifi = 1;
    public int eventLevel = 0;
    public int generateMissingCallback = 0;
    public int initInterval = 0;
    public int loadFailedRetryInterval = 0;
    public int loadFailedRetryMode = 0;
    public int loadInterval = 0;
    public int loadMode = 0;
    public int lowSpeedInitNum = 0;
    public int nextLoadInterval = 3600;
    public int playErrorCheckCount = 0;
    public int playErrorCheckInterval = 0;
    public int playErrorSuspendTime = 0;
    public int playbackFrequency = 0;
    public int playbackFrequencyInterval = 0;
    public long playedPointInterval = 0;
    public int preInitNum = 0;
    public int sendRetryInfo = 0;
    public int threshold = 0;
    public int uiHierarchyCloseTiming = 0;
    public int vimpDisplayTime = 0;
    public int vimpPixelRate = 0;
    public int vimpTimerInterval = 0;
    public int inhouseAdEnoughFreeSpace = 0;
    public int inhouseAdMaxCacheCount = 0;
    public String topPriorityLoadingAdNetworkKey;

    static void getAdInfoConfig(AdInfo adInfo, String json) throws org.json.JSONException {
        JSONObject jo = new JSONObject(json);
        AdInfoConfig config = new AdInfoConfig();
        for (java.lang.reflect.Field field : AdInfoConfig.class.getFields()) {
            String key = field.getName().replaceAll("([A-Z])", "_$1").toLowerCase(java.util.Locale.ROOT);
            if (!jo.has(key)) {
                continue;
            }
            try {
                field.set(config, field.getType() == int.class ? jo.getInt(key) : jo.getString(key));
            } catch (IllegalAccessException | org.json.JSONException e) {
            }
        }
        adInfo.setAdInfoConfig(config);
    }
}
