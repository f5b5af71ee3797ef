/*
 * Connects a cocos2d-x game's native code to the SDK's rectangle ad views. State is held in static
 * fields: one shared FrameLayout container, a map from app id to its rectangle, custom params
 * waiting for the next play, and the Cocos2dxActivity, which must be assigned before any call.
 * Calls from native code post their view work to the UI thread, and SDK callbacks are posted to
 * the GL thread, where the native methods receive them. The usual order is initializeWithAppID,
 * then a setFrame variant to attach and place the view, then load, then showAd, with removeAd or
 * onDestroy for teardown.
 */
package jp.tjkapp.cytazo.rectangle.cocos2dx;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkError;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoRectangle;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoRectangleAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoRectangleLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoRectangleVideoListener;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CytazoRectangleActivityBridge {

    /**
     * The int gravity arguments of setFrameGravity are compared with these ordinals, so LEFT=0,
     * CENTER=1, RIGHT=2 is what native callers pass, and reordering the constants changes the
     * result.
     */
    public enum HorizontalGravity {
        LEFT,
        CENTER,
        RIGHT,
    }

    /**
     * Ordinals TOP=0, CENTER=1, BOTTOM=2 are matched against the int verticalGravity of
     * setFitWidthFrame and setFrameGravity.
     */
    public enum VerticalGravity {
        TOP,
        CENTER,
        BOTTOM,
    }

    /**
     * All rectangle views go into this one container, so the margins set by applyFrame move every
     * rectangle together, and setContainerVisible shows or hides them all at once.
     */
    public static FrameLayout container = null;
    /**
     * createRectangle destroys and replaces any earlier entry, so each app id has at most one
     * rectangle.
     */
    public static final HashMap<String, CytazoRectangle> rectangles = new HashMap<>();
    /**
     * Filled by loadWithCustomParam and emptied by showAd, which removes the entry, so each stored
     * set of params reaches only one play.
     */
    public static final HashMap<String, HashMap<String, String>> customParams = new HashMap<>();
    public static int instanceCount = 0;
    /**
     * Serves as the context for new rectangles and the container. Both runOnUiThread and
     * runOnGlThread silently drop their runnable while this is null.
     */
    public static Cocos2dxActivity activity = null;

    /**
     * Each callback is posted to the GL thread, so the native side handles it on the game's render
     * thread. The callback is lost if activity is not a Cocos2dxActivity.
     */
    public static class CytazoRectangleVideoDelegate implements CytazoRectangleVideoListener {

        @Override
        public final void onRectangleViewClicked(final String appId) {
            runOnGlThread(activity, new Runnable() {
                @Override
                public void run() {
                    onRectangleClicked(appId);
                }
            });
        }

        @Override
        public final void onRectangleViewPlayFail(final String appId, final CytazoMovieError error) {
            runOnGlThread(activity, new Runnable() {
                @Override
                public void run() {
                    // A null error becomes an empty message, the INTERNAL_ERROR ordinal as the
                    // code and an empty array, so native code never gets a null message or array
                    // here.
                    String errorMessage = "";
                    int errorCode = CytazoMovieError.MovieErrorType.INTERNAL_ERROR.ordinal();
                    List<AdNetworkError> adNetworkErrorList = null;
                    if (error != null) {
                        errorCode = error.getErrorCode();
                        errorMessage = error.getErrorMessage();
                        adNetworkErrorList = error.getAdNetworkErrorList();
                    }

                    // The list is turned into an array because the native method takes an array.
                    AdNetworkError[] adNetworkError;
                    if (adNetworkErrorList != null) {
                        adNetworkError = adNetworkErrorList.toArray(new AdNetworkError[0]);
                    } else {
                        adNetworkError = new AdNetworkError[]{};
                    }
                    onRectanglePlayFail(appId, errorCode, errorMessage, adNetworkError);
                }
            });
        }

        @Override
        public final void onRectangleViewPlayStart(final String appId) {
            runOnGlThread(activity, new Runnable() {
                @Override
                public void run() {
                    onRectanglePlayStart(appId);
                }
            });
        }

        @Override
        public final void onRectangleViewPlayFinish(final String appId, final boolean isCompleted) {
            runOnGlThread(activity, new Runnable() {
                @Override
                public void run() {
                    onRectanglePlayFinish(appId, isCompleted);
                }
            });
        }
    }

    public static class CytazoRectangleLoadDelegate implements CytazoRectangleLoadListener {

        @Override
        public final void onRectangleLoadFinish(CytazoRectangleAdInfo rectangleAdInfo, final String appId) {
            // The lookup runs on the SDK's calling thread before posting. If removeAd or onDestroy
            // has removed the id in the meantime, native code gets an INTERNAL_ERROR load error
            // instead of a finish, and this path passes null as the network error array.
            final CytazoRectangle rectangle = getRectangle(appId);
            runOnGlThread(activity, new Runnable() {
                @Override
                public void run() {
                    if (rectangle != null) {
                        CytazoRectangleActivityBridge.onRectangleLoadFinish(appId);
                    } else {
                        CytazoRectangleActivityBridge.onRectangleLoadError(
                                appId,
                                CytazoMovieError.MovieErrorType.INTERNAL_ERROR.ordinal(),
                                "CytazoRectangle instance is not exist",
                                null
                        );
                    }
                }
            });
        }

        @Override
        public final void onRectangleLoadError(final CytazoMovieError error, final String appId) {

            runOnGlThread(activity, new Runnable() {
                @Override
                public void run() {
                    // Same defaults as the play-fail path: INTERNAL_ERROR ordinal, empty message
                    // and empty array when error is null.
                    String errorMessage = "";
                    int errorCode = CytazoMovieError.MovieErrorType.INTERNAL_ERROR.ordinal();
                    List<AdNetworkError> adNetworkErrorList = null;
                    if (error != null) {
                        errorCode = error.getErrorCode();
                        errorMessage = error.getErrorMessage();
                        adNetworkErrorList = error.getAdNetworkErrorList();
                    }
                    AdNetworkError[] adNetworkError;
                    if (adNetworkErrorList != null) {
                        adNetworkError = adNetworkErrorList.toArray(new AdNetworkError[0]);
                    } else {
                        adNetworkError = new AdNetworkError[]{};
                    }
                    CytazoRectangleActivityBridge.onRectangleLoadError(
                            appId,
                            errorCode,
                            errorMessage,
                            adNetworkError
                    );
                }
            });
        }
    }

    /**
     * Measures the decor view's current size, not the display, so the result is 0 by 0 until the
     * view has been laid out.
     */
    public static Point getWindowSize(Activity activity) {
        Point size = new Point(0, 0);
        View view = activity.getWindow().getDecorView();
        size.set(view.getWidth(), view.getHeight());
        return size;
    }

    /**
     * Touches views, so it must run on the UI thread; both initializeWithAppID overloads post it
     * there. It is synchronized with the other map methods.
     */
    public static synchronized void createRectangle(String appId, int leftMargin, int topMargin, int width, int height) {
        // Reports the platform to the SDK before the rectangle is built, and does so again on
        // every creation.
        CytazoSdk.setPlatformInfo("cocos", "2.1.0");
        // An id mapped to null is not destroyed here; the put below overwrites it.
        if (rectangles.containsKey(appId)) {
            CytazoRectangle rectangle = rectangles.get(appId);
            if (rectangle != null) {
                rectangle.onDestroy();
                rectangles.remove(appId);
            }
        }
        CytazoRectangle rectangle = new CytazoRectangle(activity, appId, width, height);
        rectangle.setCytazoRectangleLoadListener(new CytazoRectangleLoadDelegate());
        rectangle.setCytazoRectangleVideoListener(new CytazoRectangleVideoDelegate());
        rectangles.put(appId, rectangle);

        if (container == null) {
            container = new FrameLayout(activity);
        }

        // The view is detached so that the parent == null check in applyFrame adds it to the
        // container.
        View view = rectangle.getRectangleView();
        if (view != null) {
            ViewGroup parentView = (ViewGroup) view.getParent();
            if (parentView != null) {
                parentView.removeView(view);
            }
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;

        // Android throws IllegalStateException when a view that already has a parent is added, so
        // the container is detached before addContentView re-adds it with these margins.
        ViewGroup parentView = (ViewGroup) container.getParent();
        if (parentView != null) {
            parentView.removeView(container);
        }
        activity.addContentView(container, layoutParams);
        // The container stays hidden until showAd makes it visible.
        setContainerVisible(false);
    }

    public static synchronized CytazoRectangle getRectangle(String appId) {
        if (rectangles.containsKey(appId)) {
            return rectangles.get(appId);
        }
        return null;
    }

    /**
     * Runs the task only when activity is a Cocos2dxActivity; otherwise it is dropped without
     * error.
     */
    public static void runOnGlThread(Activity activity, Runnable runnable) {
        if (activity != null && activity instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity)activity).runOnGLThread(runnable);
        }
    }

    public static void runOnUiThread(Activity activity, Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * INVISIBLE keeps the container's layout space. bringToFront places it above the game's views
     * each time it is shown. Does nothing before createRectangle has built the container.
     */
    public static void setContainerVisible(boolean visible) {
        if (container == null) {
            return;
        }
        if (visible) {
            container.setVisibility(View.VISIBLE);
            container.bringToFront();
        } else {
            container.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must run on the UI thread. It resizes the ad, adds the view to the container if it has no
     * parent, then sets the container's left and top margins to x and y. The position belongs to
     * the shared container, not to the single view. Does nothing while the container is null.
     */
    public static void applyFrame(CytazoRectangle rectangle, int x, int y, int width, int height) {
        if (container != null) {
            rectangle.changeAdSize(width, height);
            View view = rectangle.getRectangleView();
            if ((view != null) && (view.getParent() == null)) {
                container.addView(view);
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            layoutParams.setMargins(x, y, layoutParams.rightMargin, layoutParams.bottomMargin);
            container.setLayoutParams(layoutParams);
        }
    }

    /**
     * The early check runs on the calling thread; the view is read again on the UI thread. Hiding
     * the container hides every rectangle in it, not just this one.
     */
    public static void disableAd(final String appId) {
        final CytazoRectangle rectangle = getRectangle(appId);
        if ((rectangle == null) || (rectangle.getRectangleView() == null)) {
            return;
        }
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                if (container != null) {
                    View view = rectangle.getRectangleView();
                    ViewGroup parentView = (ViewGroup) view.getParent();
                    if (parentView != null) {
                        parentView.removeView(view);
                    }
                    rectangle.releaseRectangleView();
                    setContainerVisible(false);
                }
            }
        });
    }

    /**
     * disableAd only posts its work, so the rectangle is destroyed and removed from the map here
     * before its view is detached on the UI thread. CytazoSdk.removeAppId runs even for an id that
     * has no rectangle.
     */
    public static synchronized void removeAd(String appId) {
        CytazoRectangle rectangle = getRectangle(appId);
        if (rectangle != null) {
            disableAd(appId);
            rectangle.onDestroy();
            rectangles.remove(appId);
        }
        CytazoSdk.removeAppId(appId);
    }

    /**
     * customParams is cleared only when at least one rectangle exists. Each removeAd also detaches
     * and releases that rectangle's view.
     */
    public static synchronized void onDestroy() {
        if (!rectangles.isEmpty()) {
            // removeAd() modifies the map, so iterate over a copy of the keys
            Set<String> set = new HashSet<>(rectangles.keySet());
            for (String s : set) {
                removeAd(s);
            }
            rectangles.clear();
            customParams.clear();
        }
    }

    /**
     * The lookup happens inside the UI runnable. A load called right after initializeWithAppID
     * therefore runs after createRectangle, because the UI thread runs posted tasks in order.
     */
    public static void load(String appId) {
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                final CytazoRectangle rectangle = getRectangle(appId);
                if (rectangle != null) {
                    rectangle.load();
                }
            }
        });
    }

    /**
     * The rectangle is looked up on the calling thread, so this call is ignored if creation has
     * not run yet. A null or empty params map leaves any earlier stored params in place for the
     * next showAd.
     */
    public static synchronized void loadWithCustomParam(String appId, HashMap<String, String> params, final float timeOut) {
        final CytazoRectangle rectangle = getRectangle(appId);
        if (rectangle != null) {
            try {
                if ((params != null) && (!params.isEmpty())) {
                    customParams.put(appId, params);
                }
            } catch (Exception e) {
            }
            runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    rectangle.loadWithTimeout(timeOut);
                }
            });
        }
    }

    /**
     * Looks up on the calling thread like loadWithCustomParam, but stores no params.
     */
    public static void loadWithTimeout(String appId, final float timeOut) {
        final CytazoRectangle rectangle = getRectangle(appId);
        if (rectangle != null) {
            runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    rectangle.loadWithTimeout(timeOut);
                }
            });
        }
    }

    /**
     * Unlike removeAd, this destroys and forgets a single rectangle and its params without
     * detaching its view or calling CytazoSdk.removeAppId.
     */
    public static synchronized void onDestroy(String appId) {
        if (rectangles.containsKey(appId)) {
            CytazoRectangle rectangle = rectangles.get(appId);
            rectangle.onDestroy();
            rectangles.remove(appId);
            customParams.remove(appId);
        }
    }

    /**
     * The frame is always full window width, with height = window width × (width / height).
     * Example: window 1080x1920, height 16, width 9 gives a rate of 0.5625 and hh 607. CENTER
     * then gives yy 656 and BOTTOM gives 1313. An unknown gravity value leaves yy at 0.
     */
    public static void setFitWidthFrame(String appId, final float height, final float width, int verticalGravity) {
        final CytazoRectangle rectangle = getRectangle(appId);
        if (rectangle != null) {
            runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    // The window size is read when the task runs on the UI thread, so the current
                    // layout is used.
                    Point size = getWindowSize(activity);
                    float rate = width / height;
                    int ww = size.x;
                    int wh = size.y;
                    int hh = (int)(ww * rate);

                    int xx = 0;
                    int yy = 0;
                    if (verticalGravity == VerticalGravity.TOP.ordinal()) {
                        yy = 0;
                    } else if (verticalGravity == VerticalGravity.CENTER.ordinal()) {
                        yy = (int) (wh * 0.5 - hh * 0.5);
                    } else if (verticalGravity == VerticalGravity.BOTTOM.ordinal()) {
                        yy = wh - hh;
                    }

                    applyFrame(rectangle, xx, yy, ww, hh);
                }
            });
        }
    }

    /**
     * x, y, width and height go straight to applyFrame as container margins and ad size, with no
     * scaling.
     */
    public static void setFrame(String appId, final int x, final int y, final int width, final int height) {
        final CytazoRectangle rectangle = getRectangle(appId);
        if (rectangle != null) {
            runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    applyFrame(rectangle, x, y, width, height);
                }
            });
        }
    }

    /**
     * Width and height are fractions of a base design size, scaled to the window. Example: base
     * 960x640, size 300x250, window 1920x1080 gives ww2 600 and hh2 421 (421.875 truncated).
     * CENTER horizontal gives xx 660, BOTTOM gives yy 659, and an unknown gravity leaves the
     * coordinate at 0.
     */
    public static void setFrameGravity(String appId, final float baseWidth, final float baseHeight, final float width, final float height, int horizontalGravity, int verticalGravity) {
        final CytazoRectangle rectangle = getRectangle(appId);
        if (rectangle != null) {
            runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    Point size = getWindowSize(activity);
                    float ww = width / baseWidth;
                    float hh = height / baseHeight;
                    int ww2 = (int) (size.x * ww);
                    int hh2 = (int) (size.y * hh);

                    int xx = 0;
                    int yy = 0;
                    if (horizontalGravity == HorizontalGravity.LEFT.ordinal()) {
                        xx = 0;
                    } else if (horizontalGravity == HorizontalGravity.CENTER.ordinal()) {
                        xx = (int) (size.x * 0.5 - ww2 * 0.5);
                    } else if (horizontalGravity == HorizontalGravity.RIGHT.ordinal()) {
                        xx = size.x - ww2;
                    }
                    if (verticalGravity == VerticalGravity.TOP.ordinal()) {
                        yy = 0;
                    } else if (verticalGravity == VerticalGravity.CENTER.ordinal()) {
                        yy = (int) (size.y * 0.5 - hh2 * 0.5);
                    } else if (verticalGravity == VerticalGravity.BOTTOM.ordinal()) {
                        yy = size.y - hh2;
                    }

                    applyFrame(rectangle, xx, yy, ww2, hh2);
                }
            });
        }
    }

    /**
     * Turns a rectangle in base coordinates with y counted upward into window pixels counted
     * downward, so (ltx, lty) becomes the top-left corner. Example: base 960x640, ltx 480, lty
     * 320, size 300x250, window 1920x1080 gives lty2 320, xx 960, yy 540, ww2 600 and hh2 421.
     */
    public static void setConvertFrame(String appId, final float baseWidth, final float baseHeight, final float ltx, final float lty, final float width, final float height) {
        final CytazoRectangle rectangle = getRectangle(appId);
        if (rectangle != null) {
            runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    float lty2 = baseHeight - lty;
                    float ww = width / baseWidth;
                    float hh = height / baseHeight;
                    Point size = getWindowSize(activity);
                    int ww2 = (int) (size.x * ww);
                    int hh2 = (int) (size.y * hh);
                    int xx = (int) ((ltx / baseWidth) * size.x);
                    int yy = (int) ((lty2 / baseHeight) * size.y);

                    applyFrame(rectangle, xx, yy, ww2, hh2);
                }
            });
        }
    }

    /**
     * Runs on the calling thread rather than being posted, and does nothing for an unknown id.
     */
    public static void setTrackingId(String appId, HashMap<String, String> param) {
        CytazoRectangle rectangle = getRectangle(appId);
        if (rectangle != null) {
            rectangle.setTrackingId(param);
        }
    }

    /**
     * The lookup runs on the UI thread, so this call, like load, sees a rectangle created by an
     * earlier initializeWithAppID.
     */
    public static void showAd(String appId) {
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                final CytazoRectangle rectangle = getRectangle(appId);
                if (rectangle == null) {
                    return;
                }
                setContainerVisible(true);

                HashMap<String, String> customParam = null;
                try {
                    // Locking on the class uses the same lock as the synchronized static methods,
                    // so taking the params cannot interleave with loadWithCustomParam storing
                    // them. play receives null when no params are stored.
                    synchronized (CytazoRectangleActivityBridge.class) {
                        if (customParams.containsKey(appId)) {
                            customParam = customParams.remove(appId);
                        }
                    }

                } catch (Exception e) {
                    customParam = null;
                }

                rectangle.play(customParam);
            }
        });
    }
    
    // JNI
    public static native void onRectangleClicked(String appID);
    /**
     * In this class these native methods are called only from the delegates, inside runnables
     * posted by runOnGlThread.
     */
    public static native void onRectanglePlayFail(String appId, int errorCode, String errorMessage, AdNetworkError[] errors);
    public static native void onRectanglePlayStart(String appId);
    public static native void onRectanglePlayFinish(String appID, boolean isCompleted);
    public static native void onRectangleLoadFinish(String appID);
    public static native void onRectangleLoadError(String appId, int errorCode, String errorMessage, AdNetworkError[] errors);

    /**
     * Creation is only posted to the UI thread. Calls other than load and showAd made right after
     * this returns may find no rectangle yet and be ignored.
     */
    public static void initializeWithAppID(String appId, final int leftMargin, final int topMargin, final int width, final int height) {
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                createRectangle(appId, leftMargin, topMargin, width, height);
            }
        });
    }

    /**
     * Creates the rectangle with zero margins and a 0x0 size; a later setFrame variant sets the
     * real size through changeAdSize.
     */
    public static void initializeWithAppID(String appId) {
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                createRectangle(appId, 0, 0, 0, 0);
            }
        });
    }
}
