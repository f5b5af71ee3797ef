/*
 * Connects the engine's native code to the movie reward SDK, keeping one CytazoMovieReward per app
 * id in the shared rewards map. The engine calls the static methods to create, load, play and
 * destroy a reward. Create, load and play are moved onto the UI thread, while setTrackingId and
 * both onDestroy methods run on the caller's thread. SDK events reach a CytazoMovieRewardDelegate,
 * which queues the matching native call, tagged with its app id, on the GL thread. The constructor
 * must run first so that activity is set; until then, the methods that post to the UI thread do
 * nothing.
 */
package jp.tjkapp.adfurikun.moviereward.cocos2dx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkError;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdfurikunRewardActivityBridge {

    /**
     * Set by the constructor and read by every call that posts to the UI or GL thread.
     */
    public static Cocos2dxActivity activity = null;
    public static int b = 0;
    /**
     * Guarded by synchronizing on the map itself, because the UI thread and callers' threads both
     * touch it.
     */
    public static final HashMap<String, CytazoMovieReward> rewards = new HashMap<>();

    public AdfurikunRewardActivityBridge(Cocos2dxActivity activity) {
        AdfurikunRewardActivityBridge.activity = activity;
        CytazoSdk.initLocal(activity);
    }

    /**
     * Drops the runnable when there is no activity.
     */
    public static void runOnGlThread(Runnable r) {
        if (activity != null) {
            activity.runOnGLThread(r);
        }
    }

    /**
     * Implemented in native code. They are reached only through the delegate, on the GL thread.
     */
    public static native void onPrepareSuccess(final String appId, final boolean isPrepared);
    public static native void onPrepareFailure(final String appId, final int errorCode, final String errorMessage, final AdNetworkError[] adNetworkErrorArray);
    public static native void onStartPlaying(final String appId, final String mediaId);
    public static native void onFinishedPlaying(final String appId, final String mediaId);
    public static native void onFailedPlaying(final String appId, final String mediaId, final int errorCode, final String errorMessage, final AdNetworkError[] adNetworkErrorArray);
    public static native void onAdClose(final String appId, final String mediaId);

    /**
     * Turns the error's network error list into an array for the native side. A null error or a
     * null list gives an empty array, never null.
     */
    private static AdNetworkError[] toArray(CytazoMovieError e) {
        AdNetworkError[] adNetworkErrorArray = new AdNetworkError[0];
        List<AdNetworkError> adNetworkErrorList = e != null ? e.getAdNetworkErrorList() : null;
        if(adNetworkErrorList != null) {
            adNetworkErrorArray = adNetworkErrorList.toArray(adNetworkErrorArray);
        }
        return adNetworkErrorArray;
    }

    /**
     * One delegate per app id. Each callback captures its arguments in a runnable that runs later
     * on the GL thread.
     */
    public static class CytazoMovieRewardDelegate implements CytazoMovieRewardListener {

        /**
         * Set in initializeWithAppID right after construction, before the delegate is attached as
         * listener.
         */
        public String appId;

        @Override
        public final void onPrepareSuccess(final boolean isPrepared) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    AdfurikunRewardActivityBridge.onPrepareSuccess(appId, isPrepared);
                }
            });
        }

        @Override
        public final void onPrepareFailure(final CytazoMovieError e) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    // A null error is sent as code -1 with an empty message and an empty array.
                    AdfurikunRewardActivityBridge.onPrepareFailure(appId, e != null ? e.getErrorCode() : -1,
                            e != null ? e.getErrorMessage() : "", toArray(e));
                }
            });
        }

        @Override
        public final void onStartPlaying(final MovieRewardData data) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    // The SDK's ad network key is passed as the mediaId argument.
                    AdfurikunRewardActivityBridge.onStartPlaying(appId, data.getAdnetworkKey());
                }
            });
        }

        @Override
        public final void onFinishedPlaying(final MovieRewardData data) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    AdfurikunRewardActivityBridge.onFinishedPlaying(appId, data.getAdnetworkKey());
                }
            });
        }

        @Override
        public final void onFailedPlaying(final MovieRewardData data, final CytazoMovieError e) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    AdfurikunRewardActivityBridge.onFailedPlaying(appId, data.getAdnetworkKey(), e != null ? e.getErrorCode() : -1,
                            e != null ? e.getErrorMessage() : "", toArray(e));
                }
            });
        }

        @Override
        public final void onAdClose(final MovieRewardData data, boolean forcedFinish) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    AdfurikunRewardActivityBridge.onAdClose(appId, data.getAdnetworkKey());
                }
            });
        }
    }

    /**
     * Creates the reward only once per app id: a repeat call keeps the first reward and listener.
     * The platform info is set on every call, even when the reward already existed.
     */
    public static void initializeWithAppID(final String appId) {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (rewards) {
                        if(!rewards.containsKey(appId)) {
                            CytazoMovieReward reward = new CytazoMovieReward(appId, activity, true);
                            CytazoMovieRewardDelegate cb = new CytazoMovieRewardDelegate();
                            cb.appId = appId;
                            reward.setCytazoMovieRewardListener(cb);
                            rewards.put(appId, reward);
                        }
                    }
                    CytazoSdk.setPlatformInfo("cocos", "2.1.0");
                }
            });
        }
    }

    /**
     * Looks up the map under the lock but asks isPrepared outside it. An unknown id gives false.
     */
    public static boolean isPrepared(String appId) {
        CytazoMovieReward reward;
        synchronized (rewards) {
            reward = rewards.get(appId);
        }
        return reward != null && reward.isPrepared();
    }

    /**
     * An unknown id is ignored without notice. The load runs later on the UI thread, so it has not
     * started when this returns.
     */
    public static void load(final String appId) {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (rewards) {
                        if(rewards.containsKey(appId)) {
                            rewards.get(appId).load();
                        }
                    }
                }
            });
        }
    }

    /**
     * The timeout is passed to the SDK unchanged.
     */
    public static void loadWithTimeout(final String appId, final float timeout) {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (rewards) {
                        if(rewards.containsKey(appId)) {
                            rewards.get(appId).loadWithTimeout(timeout);
                        }
                    }
                }
            });
        }
    }

    public static void play(final String appId) {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (rewards) {
                        if(rewards.containsKey(appId)) {
                            rewards.get(appId).play();
                        }
                    }
                }
            });
        }
    }

    /**
     * The runnable holds the caller's map itself, not a copy, until it runs on the UI thread.
     */
    public static void play(final String appId, final HashMap<String, String> trackingId) {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (rewards) {
                        if(rewards.containsKey(appId)) {
                            rewards.get(appId).play(trackingId);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs at once on the caller's thread, unlike play.
     */
    public static void setTrackingId(final String appId, HashMap<String, String> trackingId) {
        synchronized (rewards) {
            if(rewards.containsKey(appId)) {
                rewards.get(appId).setTrackingId(trackingId);
            }
        }
    }

    /**
     * Destroys the reward, then removes it, so a later initializeWithAppID for this id creates a
     * new one.
     */
    public static void onDestroy(final String appId) {
        synchronized (rewards) {
            if(rewards.containsKey(appId)) {
                rewards.get(appId).onDestroy();
                rewards.remove(appId);
            }
        }
    }

    /**
     * Destroys every reward, then empties the map. An exception from any onDestroy ends the loop
     * and is swallowed, and the map is then not cleared.
     */
    public static void onDestroy() {
        try {
            synchronized (rewards) {
                Set<Map.Entry<String, CytazoMovieReward>> entrys = rewards.entrySet();
                for(Map.Entry<String, CytazoMovieReward> e : entrys) {
                    e.getValue().onDestroy();
                }
                rewards.clear();
            }
        } catch (Exception e) {
        }
    }
}
