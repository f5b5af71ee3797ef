/*
 * Keeps one CytazoAppOpenAd per placement ID in a shared static map and drives it from native game
 * code. Control methods post their work to the UI thread and return at once while activity is
 * unset. Each new ad gets a delegate that carries its placement ID and relays listener events to
 * the native callbacks. The expected order is initializeWithAppID, then load, then isPrepared and
 * play. Load and play ignore IDs that were never registered, and onDestroy removes one entry or
 * all of them, so those placements must be initialized again.
 */
package jp.tjkapp.cytazo.appopenad.cocos2dx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkError;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoAppOpenAd;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoAppOpenAdListener;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk;
import jp.tjkapp.adfurikunsdk.moviereward.AppOpenAdData;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Bridge between the cocos2d-x C++ layer and CytazoAppOpenAd. Calls go to the UI thread, and
 * listener events come back on the GL thread through the native methods.
 */
public class CytazoAppOpenAdActivityBridge {
    /**
     * Must be assigned by the host before any call; while it is null, control calls return without
     * effect and listener events are dropped.
     */
    public static Cocos2dxActivity activity;
    public static int requestCount;
    /**
     * Maps placement ID to ad. Every read and write synchronizes on the map itself, because
     * UI-thread runnables and caller threads both use it.
     */
    public static final HashMap ads = new HashMap<String, CytazoAppOpenAd>();

    /**
     * One delegate is created per ad in initializeWithAppID. The native side receives the
     * delegate's stored placementId, not the ID passed into each listener method.
     */
    public static class CytazoAppOpenAdDelegate implements CytazoAppOpenAdListener {
        public String placementId;

        @Override
        public void onPrepareSuccess(String placementId) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    CytazoAppOpenAdActivityBridge.onPrepareSuccess(CytazoAppOpenAdDelegate.this.placementId);
                }
            });
        }

        @Override
        public void onPrepareFailure(String placementId, final CytazoMovieError cytazoMovieError) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {

                    AdNetworkError[] errors;
                    int errorCode;
                    String errorMessage;

                    // A missing error becomes code -1 with an empty message, and a missing network
                    // list becomes an empty array, so the native callback never receives null for
                    // these arguments.
                    if (cytazoMovieError != null) {
                        errorCode = cytazoMovieError.getErrorCode();
                        errorMessage = cytazoMovieError.getErrorMessage();
                        List<AdNetworkError> adNetworkErrorList = cytazoMovieError.getAdNetworkErrorList();
                        errors = (adNetworkErrorList == null) ?
                                new AdNetworkError[0] :
                                adNetworkErrorList.toArray(new AdNetworkError[0]);
                    } else {
                        errorCode = -1;
                        errorMessage = "";
                        errors = new AdNetworkError[0];
                    }
                    CytazoAppOpenAdActivityBridge.onPrepareFailure(CytazoAppOpenAdDelegate.this.placementId, errorCode, errorMessage, errors);
                }
            });
        }

        @Override
        public void onStartPlaying(final AppOpenAdData appOpenAdData) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    // The ad network key is read from the event data when the runnable runs on the
                    // GL thread.
                    CytazoAppOpenAdActivityBridge.onStartPlaying(placementId, appOpenAdData.getAdnetworkKey());
                }
            });
        }

        @Override
        public void onFailedPlaying(final AppOpenAdData appOpenAdData, final CytazoMovieError cytazoMovieError) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {

                    AdNetworkError[] errors;
                    int errorCode;
                    String errorMessage;

                    // Uses the same handling as a prepare failure: -1, an empty message and an
                    // empty array when the error or its list is absent.
                    if (cytazoMovieError != null) {
                        errorCode = cytazoMovieError.getErrorCode();
                        errorMessage = cytazoMovieError.getErrorMessage();
                        List<AdNetworkError> adNetworkErrorList = cytazoMovieError.getAdNetworkErrorList();
                        errors = (adNetworkErrorList == null) ?
                                new AdNetworkError[0] :
                                adNetworkErrorList.toArray(new AdNetworkError[0]);
                    } else {
                        errorCode = -1;
                        errorMessage = "";
                        errors = new AdNetworkError[0];
                    }
                    CytazoAppOpenAdActivityBridge.onFailedPlaying(placementId, appOpenAdData.getAdnetworkKey(), errorCode, errorMessage, errors);
                }
            });
        }

        @Override
        public void onAdClose(final AppOpenAdData appOpenAdData) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    CytazoAppOpenAdActivityBridge.onAdClose(placementId, appOpenAdData.getAdnetworkKey());
                }
            });
        }
    }

    /**
     * Events posted while activity is null are discarded, not queued.
     */
    public static void runOnGlThread(final Runnable runnable) {
        if (activity != null){
            activity.runOnGLThread(runnable);
        }
    }

    public static void initializeWithAppID(final String placementId) {
        initializeWithAppID(placementId, null);
    }

    public static void initializeWithAppID(final String placementId, final String cpPlaymentId) {
        if (activity == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CytazoAppOpenAd ad;
                // A repeat call for the same ID reuses the existing ad and delegate instead of
                // creating a second ad, but initialize below still runs again.
                synchronized (ads) {
                    if (ads.containsKey(placementId)) {
                        ad = (CytazoAppOpenAd)ads.get(placementId);
                    } else {
                        ad = new CytazoAppOpenAd(placementId, activity);
                        CytazoAppOpenAdDelegate delegate = new CytazoAppOpenAdDelegate();
                        delegate.placementId = placementId;
                        ad.setCytazoAppOpenAdListener(delegate);
                        ads.put(placementId, ad);
                    }
                }
                // Runs after the synchronized block, so the map lock is not held during SDK
                // initialization.
                ad.initialize(null);
                // Reports the cocos platform to the SDK on every initialization call.
                CytazoSdk.setPlatformInfo("cocos", "2.1.0");
            }
        };
        activity.runOnUiThread(runnable);
    }

    /**
     * The timeout is given in seconds as a float and applies only to an ad that is already
     * registered.
     */
    public static void load(final String placementId, final float timeoutSec) {
        if (activity == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Unknown placement IDs are ignored, so calling load before initializeWithAppID
                // has no effect.
                synchronized (ads) {
                    if (ads.containsKey(placementId)) {
                        CytazoAppOpenAd ad = (CytazoAppOpenAd)ads.get(placementId);
                        // Seconds are converted to milliseconds before truncation: 2.7 seconds
                        // becomes 2700 ms.
                        long timeoutMills = (long)(timeoutSec * 1000L);
                        ad.load(timeoutMills);
                    }
                }
            }
        };
        activity.runOnUiThread(runnable);
    }

    public static void play(final String placementId) {
        if (activity == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (ads) {
                    if (ads.containsKey(placementId)) {
                        CytazoAppOpenAd ad = (CytazoAppOpenAd)ads.get(placementId);
                        // The bridge's activity hosts playback; an unregistered ID makes this a
                        // no-op.
                        ad.play(activity);
                    }
                }
            }
        };
        activity.runOnUiThread(runnable);
    }

    /**
     * Runs on the calling thread rather than the UI thread. Returns false for an ID that was never
     * initialized or has been destroyed.
     */
    public static boolean isPrepared(final String placementId) {
        synchronized (ads) {
            if (ads.containsKey(placementId)) {
                CytazoAppOpenAd ad = (CytazoAppOpenAd)ads.get(placementId);
                return ad.isPrepared();
            }
            return false;
        }
    }

    /**
     * Destroys and unregisters a single ad on the calling thread, and ignores unknown IDs. A later
     * initializeWithAppID for the same ID builds a fresh ad and delegate.
     */
    public static void onDestroy(final String placementId) {
        synchronized (ads) {
            if (ads.containsKey(placementId)) {
                CytazoAppOpenAd ad = (CytazoAppOpenAd)ads.get(placementId);
                ad.destroy();
                ads.remove(placementId);
            }
        }
    }

    public static void onDestroy() {
        try {
            synchronized (ads) {
                if (!ads.isEmpty()) {
                    Set<Map.Entry<String, CytazoAppOpenAd>> s = ads.entrySet();
                    for (Map.Entry<String, CytazoAppOpenAd> entry : s) {
                        entry.getValue().destroy();
                    }
                }
                // Runs even when the map is already empty. If a destroy call throws, control jumps
                // to the catch, so this clear is not reached and the entries stay in the map.
                ads.clear();
            }
        } catch (Exception e) {
            // failures while destroying ads are ignored
        }
    }

    /**
     * Implemented by the native layer; the delegate calls each of these from a runnable posted
     * through runOnGlThread.
     */
    public static native void onPrepareSuccess(String placementId);

    /**
     * errorCode is -1 and the array is empty when the SDK supplied no error object.
     */
    public static native void onPrepareFailure(String placementId, int errorCode, String errorMessage, AdNetworkError[] adNetworkErrors);

    public static native void onStartPlaying(String placementId, String adnetworkKey);

    public static native void onFailedPlaying(String placementId, String adnetworkKey, int errorCode, String errorMessage, AdNetworkError[] adNetworkErrors);

    public static native void onAdClose(String placementId, String adnetworkKey);
}
