// Stand-in for the ad mediation SDK's AdNetworkWorkerCommon (not served): the state every ad network
// worker shares (its ad config entry and parameters, the lookup ids of a load and an impression, the
// playing flags) and the check that an ad network's SDK is in the app.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;

import java.util.HashMap;
import java.util.UUID;

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdNetworkWorkerCommon {
    public String mWorkerTag = "";
    public String mOriginalAdNetworkName = "";
    public int mAdOrder;
    public int initializeInterval;

    private AdInfoDetail mAdInfoDetail;
    private Bundle extras;
    private boolean mIsSdkInitialized;
    private String mSdkVersion = "";
    private String mLookupId;
    private String mImpressionLookupId;
    private boolean mIsPlaying;
    private boolean mIsFailedPlaying;
    private HashMap<String, String> customParams;
    private String creativeId;

    /** Whether the ad network's SDK class is in the app. */
    public static boolean isEnable(String adNetworkKey, String checkClass) {
        try {
            Class.forName(checkClass);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public abstract String getAdNetworkKey();

    public abstract String getAdNetworkName();

    protected abstract void initWorker();

    public abstract boolean isCheckParams(Bundle params);

    public abstract boolean isPrepared();

    public abstract boolean isSdkInitialized();

    public boolean isProvideTestMode() {
        return false;
    }

    public boolean getMIsTestMode() {
        return isProvideTestMode() && CytazoSdk.adNetworkTestMode;
    }

    public String logPrefix() {
        return getAdNetworkName() + " [" + getAdNetworkKey() + "]";
    }

    public String tag() {
        return logPrefix();
    }

    public void initCommon(AdInfoDetail info) {
        extras = info != null ? info.convertParamToBundle() : null;
    }

    public AdInfoDetail getMAdInfoDetail() {
        return mAdInfoDetail;
    }

    public void setMAdInfoDetail(AdInfoDetail info) {
        mAdInfoDetail = info;
    }

    public String getMUserAdId() {
        return mAdInfoDetail != null ? mAdInfoDetail.getUserAdId() : "";
    }

    public Bundle getExtras() {
        return extras;
    }

    public Bundle getParams() {
        return extras;
    }

    public boolean getMIsSdkInitialized() {
        return mIsSdkInitialized;
    }

    public void setMIsSdkInitialized(boolean initialized) {
        mIsSdkInitialized = initialized;
    }

    public String getMSdkVersion() {
        return mSdkVersion;
    }

    public void setMSdkVersion(String version) {
        mSdkVersion = version;
    }

    public void createLookupId() {
        mLookupId = UUID.randomUUID().toString();
    }

    public String getMLookupId() {
        return mLookupId;
    }

    public String getMImpressionLookupId() {
        return mImpressionLookupId;
    }

    public void setMImpressionLookupId(String id) {
        mImpressionLookupId = id;
    }

    public boolean getMIsPlaying() {
        return mIsPlaying;
    }

    public void setMIsPlaying(boolean playing) {
        mIsPlaying = playing;
    }

    public boolean getMIsFailedPlaying() {
        return mIsFailedPlaying;
    }

    public void setMIsFailedPlaying(boolean failed) {
        mIsFailedPlaying = failed;
    }

    public HashMap<String, String> getCustomParams() {
        return customParams;
    }

    /** The creative of the loaded ad, as its network names it. */
    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String id) {
        creativeId = id;
    }

    /** The network's SDK could not be started with the worker's parameters: the worker stays uninitialized. */
    public void notifyInitFailed(String message) {
        mIsSdkInitialized = false;
    }

    public void notifyInitError(String message) {
        notifyInitFailed(message);
    }

    public void notifyInitFail(String message) {
        notifyInitFailed(message);
    }

    /** Tells the ad server's event tracker that the network found no ad. */
    public void sendLoadFail(String adNetworkKey, int errorCode, String errorMessage, boolean isRetry) {
        try {
            JSONArray info = new JSONArray()
                    .put(new JSONObject().put("key", "error_code").put("value", String.valueOf(errorCode)))
                    .put(new JSONObject().put("key", "error_message").put("value", String.valueOf(errorMessage)))
                    .put(new JSONObject().put("key", "retry").put("value", String.valueOf(isRetry)));
            CytazoEventTracker.INSTANCE.sendInfo(null, "load_fail", info, adNetworkKey);
        } catch (JSONException e) {
            LogUtil.e("cytazo", e);
        }
    }

    public void sendLoadFail(String adNetworkKey, int errorCode, String errorMessage) {
        sendLoadFail(adNetworkKey, errorCode, errorMessage, false);
    }

    public void preload() {
    }

    /** The steps of a load after its request: the network's own load overrides one of them. */
    public void preloadAd() {
        loadAd();
    }

    public void loadAd() {
        load();
    }

    public void load() {
    }

    public void play() {
    }

    public void onPlayStarted() {
        mIsPlaying = true;
    }

    public void onPlayEnded() {
        mIsPlaying = false;
    }

    public void destroy() {
        mIsPlaying = false;
    }
}
