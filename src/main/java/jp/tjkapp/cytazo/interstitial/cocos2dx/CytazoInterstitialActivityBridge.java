/*
 * Connects a cocos2d-x game to the Cytazo interstitial SDK. Static entry points called from the
 * game create, load, play and destroy one CytazoInter per app id. A listener attached to each
 * instance forwards every SDK event back to native methods. Commands that drive an instance are
 * queued on the Android UI thread, while events are posted to the game's GL thread. The shared map
 * of instances is guarded by synchronizing on the map itself. The static activity must be set
 * before any other call, and initializeWithAppID must run for an app id before load or play can
 * affect it.
 */
package jp.tjkapp.cytazo.interstitial.cocos2dx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkError;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoInter;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoInterListener;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk;
import jp.tjkapp.adfurikunsdk.moviereward.InterData;
import jp.tjkapp.adfurikunsdk.moviereward.MovieData;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CytazoInterstitialActivityBridge {

    /**
     * While this is null, every UI-thread command returns without doing anything, and
     * runOnGlThread drops SDK events.
     */
    public static Cocos2dxActivity activity = null;
    public static int requestCode = 0;
    /**
     * One CytazoInter per appId. Entries are added only on the UI thread, but isPrepared,
     * setTrackingId and both onDestroy methods read or remove them on the caller's thread.
     */
    public static final HashMap<String, CytazoInter> interstitials = new HashMap<>();

    /**
     * Posts the runnable to the cocos2d-x GL thread, so native callbacks run on the thread the
     * game logic uses. With no activity, the runnable is discarded, not run elsewhere.
     */
    public static void runOnGlThread(Runnable r) {
        if (activity != null) {
            activity.runOnGLThread(r);
        }
    }

    /**
     * Implemented in the game's native library. In this class they are invoked only from runnables
     * passed to runOnGlThread.
     */
    public static native void onPrepareSuccess(final String appId, final boolean isPrepared);
    public static native void onPrepareFailure(final String appId, final int errorCode, final String errorMessage, final AdNetworkError[] adNetworkErrorArray);
    public static native void onStartPlaying(final String appId, final String mediaId);
    public static native void onFinishedPlaying(final String appId, final String mediaId);
    public static native void onFailedPlaying(final String appId, final String mediaId, final int errorCode, final String errorMessage, final AdNetworkError[] adNetworkErrorArray);
    public static native void onAdClose(final String appId, final String mediaId);

    /**
     * Listener registered on one CytazoInter. It tags every forwarded event with appId so the
     * native side can tell which instance fired. initializeWithAppID sets appId before registering
     * the listener.
     */
    public static class CytazoInterDelegate implements CytazoInterListener {

        public String appId;

        @Override
        public final void onPrepareSuccess(boolean isPrepared) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    CytazoInterstitialActivityBridge.onPrepareSuccess(appId, isPrepared);
                }
            });
        }

        @Override
        public final void onPrepareFailure(final CytazoMovieError e) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    // When the SDK supplies no error object, the native side receives code -1 and
                    // an empty message.
                    int errorCode = -1;
                    String errorMessage = "";
                    List<AdNetworkError> adNetworkErrorList = null;
                    if(e != null) {
                        errorCode = e.getErrorCode();
                        errorMessage = e.getErrorMessage();
                        adNetworkErrorList = e.getAdNetworkErrorList();
                    }
                    // Starts from an empty array so native code never gets null. If the list has
                    // two entries, toArray allocates and returns a new two-element array, because
                    // the seed has length zero.
                    AdNetworkError[] adNetworkErrorArray = new AdNetworkError[0];
                    if(adNetworkErrorList != null) {
                        adNetworkErrorArray = adNetworkErrorList.toArray(adNetworkErrorArray);
                    }
                    CytazoInterstitialActivityBridge.onPrepareFailure(appId, errorCode, errorMessage, adNetworkErrorArray);
                }
            });
        }

        @Override
        public final void onStartPlaying(MovieData movieData) {
            // The cast runs on the SDK's calling thread before posting, so a MovieData that is not
            // InterData fails here and never reaches the GL thread. The network key is what the
            // native side receives as mediaId.
            final InterData data = (InterData)movieData;
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    CytazoInterstitialActivityBridge.onStartPlaying(appId, data.getAdnetworkKey());
                }
            });
        }

        @Override
        public final void onFinishedPlaying(MovieData movieData) {
            final InterData data = (InterData)movieData;
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    CytazoInterstitialActivityBridge.onFinishedPlaying(appId, data.getAdnetworkKey());
                }
            });
        }

        @Override
        public final void onFailedPlaying(MovieData movieData, final CytazoMovieError e) {
            // Same null-error defaults and empty-array handling as onPrepareFailure, plus the
            // network key of the failed media.
            final InterData data = (InterData)movieData;
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    int errorCode = -1;
                    String errorMessage = "";
                    List<AdNetworkError> adNetworkErrorList = null;
                    if(e != null) {
                        errorCode = e.getErrorCode();
                        errorMessage = e.getErrorMessage();
                        adNetworkErrorList = e.getAdNetworkErrorList();
                    }
                    AdNetworkError[] adNetworkErrorArray = new AdNetworkError[0];
                    if(adNetworkErrorList != null) {
                        adNetworkErrorArray = adNetworkErrorList.toArray(adNetworkErrorArray);
                    }
                    CytazoInterstitialActivityBridge.onFailedPlaying(appId, data.getAdnetworkKey(), errorCode, errorMessage, adNetworkErrorArray);
                }
            });
        }

        @Override
        public final void onAdClose(MovieData movieData) {
            final InterData data = (InterData)movieData;
            CytazoInterstitialActivityBridge.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    CytazoInterstitialActivityBridge.onAdClose(appId, data.getAdnetworkKey());
                }
            });
        }
    }

    /**
     * Idempotent per app id: a repeated call keeps the existing instance and listener.
     * setPlatformInfo still runs on every call. Creation happens later on the UI thread, not
     * before this method returns.
     */
    public static void initializeWithAppID(final String appId) {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (interstitials) {
                        if(!interstitials.containsKey(appId)) {
                            CytazoInter inter = new CytazoInter(appId, activity, true);
                            CytazoInterDelegate cb = new CytazoInterDelegate();
                            cb.appId = appId;
                            inter.setCytazoInterListener(cb);
                            interstitials.put(appId, inter);
                        }
                    }
                    CytazoSdk.setPlatformInfo("cocos", "2.1.0");
                }
            });
        }
    }

    /**
     * Runs directly on the caller's thread. It returns false for an unknown app id. This includes
     * the window right after initializeWithAppID, before its queued UI runnable has created the
     * instance.
     */
    public static boolean isPrepared(String appId) {
        synchronized (interstitials) {
            CytazoInter inter = interstitials.containsKey(appId) ? interstitials.get(appId) : null;
            return inter != null && inter.isPrepared();
        }
    }

    /**
     * An unknown app id is silently ignored when the runnable runs. runOnUiThread queues runnables
     * from one caller in order, so a load issued after initializeWithAppID finds the instance
     * already created.
     */
    public static void load(final String appId) {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (interstitials) {
                        if(interstitials.containsKey(appId)) {
                            interstitials.get(appId).load();
                        }
                    }
                }
            });
        }
    }

    /**
     * The timeout is passed through unchanged to the SDK's loadWithTimeout.
     */
    public static void loadWithTimeout(final String appId, final float timeout) {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (interstitials) {
                        if(interstitials.containsKey(appId)) {
                            interstitials.get(appId).loadWithTimeout(timeout);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same lookup-and-ignore rule as load. Readiness is not checked here, and any result arrives
     * through the listener's playback callbacks.
     */
    public static void play(final String appId) {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (interstitials) {
                        if(interstitials.containsKey(appId)) {
                            interstitials.get(appId).play();
                        }
                    }
                }
            });
        }
    }

    /**
     * The tracking map is captured by reference. Changes the caller makes before the UI runnable
     * runs are therefore seen by play.
     */
    public static void play(final String appId, final HashMap<String, String> trackingId) {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (interstitials) {
                        if(interstitials.containsKey(appId)) {
                            interstitials.get(appId).play(trackingId);
                        }
                    }
                }
            });
        }
    }

    /**
     * Unlike play, this applies immediately on the caller's thread under the map lock. Unknown app
     * ids are ignored.
     */
    public static void setTrackingId(final String appId, HashMap<String, String> trackingId) {
        synchronized (interstitials) {
            if(interstitials.containsKey(appId)) {
                CytazoInter inter = interstitials.get(appId);
                inter.setTrackingId(trackingId);
            }
        }
    }

    /**
     * Destroys the instance and removes its entry, so a later initializeWithAppID for the same id
     * builds a fresh instance and listener.
     */
    public static void onDestroy(final String appId) {
        synchronized (interstitials) {
            if(interstitials.containsKey(appId)) {
                CytazoInter inter = interstitials.get(appId);
                inter.onDestroy();
                interstitials.remove(appId);
            }
        }
    }

    /**
     * Tears down every instance and empties the map. Any exception thrown inside the block is
     * caught and discarded, so none reaches the caller.
     */
    public static void onDestroy() {
        try {
            synchronized (interstitials) {
                if(!interstitials.isEmpty()) {
                    Set<Map.Entry<String, CytazoInter>> entrys = interstitials.entrySet();
                    // Entries are only read while iterating. Removal is left to clear()
                    // afterwards, so the map is not modified during the loop.
                    for(Map.Entry<String, CytazoInter> e : entrys) {
                        e.getValue().onDestroy();
                    }
                }
                interstitials.clear();
            }
        } catch (Exception e) {
        }
    }

}
