/*
 * Lets a Cocos2d-x game drive CytazoBanner ads from native code and receive their events back. The
 * static entry points look up banners by app id in the shared banners map and post their work to
 * the Android UI thread, where views are created, sized, shown or removed. Every banner sits in
 * one FrameLayout container added to the activity's content view, so positioning moves that
 * container's margins. SDK listener callbacks go back to the game through the native on* methods,
 * posted to the GL thread. The static activity must be set before any call, and
 * initializeWithAppID must run before load, show or frame calls, which return silently for an
 * unknown app id.
 */
package jp.tjkapp.cytazo.banner.cocos2dx;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkError;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoBanner;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoBannerAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoBannerLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoBannerVideoListener;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Banner bridge.
 * Banner is a feature that only supports APP_ACTIVITY.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class CytazoBannerActivityBridge {

    // Used for every UI-thread and GL-thread post and for building views; while it is null,
    // runOnUiThread and runOnGlThread drop their work, so nothing happens.
    public static Cocos2dxActivity activity = null;
    // Maps app id to CytazoBanner. It is touched from the caller's thread and from the UI thread,
    // so each access is wrapped in synchronized(banners); the raw type means values are cast on
    // read.
    public static final HashMap banners = new HashMap();
    // Custom parameters per app id. loadWithCustomParam stores them and the next showAd for that
    // id removes them, so each stored map reaches play at most once.
    public static final HashMap customParams = new HashMap();
    // One container is shared by all banners. It is created lazily in createBanner, and applyFrame
    // and setContainerVisible do nothing while it is null.
    public static FrameLayout bannerContainer = null;

    // horizontal gravity
    public enum HorizontalGravity {
        /**
         * Ordinals 0, 1 and 2 match the int cases that setFrameGravity switches on; that method
         * takes a plain int, not this enum.
         */
        LEFT,
        CENTER,
        RIGHT
    }

    // vertical gravity
    public enum VerticalGravity {
        /**
         * Ordinals 0, 1 and 2 match the int cases that setFrameGravity and setFitWidthFrame switch
         * on for vertical placement.
         */
        TOP,
        CENTER,
        BOTTOM
    }

    /**
     * get size of view
     * @param activity Activity
     * @return Point
     */
    public static Point getDecorSize(Activity activity) {
        // Returns the decor view's current pixel size. Before the first layout Android reports 0 x
        // 0, and the frame helpers then compute zero margins and sizes.
        Point size = new Point(0, 0);
        View rootView = activity.getWindow().getDecorView();
        size.set(rootView.getWidth(), rootView.getHeight());
        return size;
    }

    /**
     * create new banner
     * @param appId String
     * @param margin_left int
     * @param margin_top int
     * @param width int
     * @param height int
     */
    public static void createBanner(final String appId, int margin_left, int margin_top, int width, int height) {
        // createBanner is expected to run on the UI thread; both initializeWithAppID overloads
        // post it there before calling.
        final Activity activity = CytazoBannerActivityBridge.activity;

        // Platform info is reported to the SDK on every banner creation, before the banner is
        // constructed.
        CytazoSdk.setPlatformInfo("cocos", "2.1.0");

        // already exist
        synchronized (banners) {
            // Re-creating an id destroys the old banner and removes it first, so the map never
            // holds two instances for one id.
            if (banners.containsKey(appId)) {
                CytazoBanner existBanner = (CytazoBanner) banners.get(appId);
                if (null != existBanner) {
                    existBanner.onDestroy();
                    banners.remove(appId);
                }
            }
        }

        // Width and height go straight to the banner. The one-argument initializeWithAppID passes
        // 0 for both, which leaves sizing to a later frame call, because applyFrame calls
        // changeAdSize.
        CytazoBanner banner = new CytazoBanner(activity, appId, width, height);
        banner.setCytazoBannerLoadListener(new CytazoBannerLoadDelegate());
        banner.setCytazoBannerVideoListener(new CytazoBannerVideoDelegate());
        synchronized (banners) {
            banners.put(appId, banner);
        }

        // The container is built only once and reused for every later banner.
        if (null == bannerContainer) {
            bannerContainer = new FrameLayout(activity);
        }

        // Detaching the banner view here lets applyFrame's null-parent check add it to the
        // container later.
        View bannerView = banner.getBannerView();
        if (null != bannerView) {
            ViewGroup group = (ViewGroup) bannerView.getParent();
            if (null != group) {
                group.removeView(bannerView);
            }
        }

        // set ad container position
        FrameLayout.LayoutParams containerLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // These margins place the container until a frame setter moves it through applyFrame.
        containerLayout.leftMargin = margin_left;
        containerLayout.topMargin = margin_top;

        // Android rejects adding a view that already has a parent with an IllegalStateException,
        // so the container is detached before it is re-added with the new margins.
        ViewGroup group = (ViewGroup) bannerContainer.getParent();
        if (null != group) {
            group.removeView(bannerContainer);
        }
        activity.addContentView(bannerContainer, containerLayout);
        // The container stays invisible until showAd makes it visible.
        setContainerVisible(false);

        // These fields record the values last passed to createBanner; the frame setters do not
        // update them.
        CytazoBannerActivityBridge.marginLeft = margin_left;
        CytazoBannerActivityBridge.marginTop = margin_top;
        CytazoBannerActivityBridge.bannerWidth = width;
        CytazoBannerActivityBridge.bannerHeight = height;
    }

    /**
     * Run a Runnable on the GL thread
     * @param activity Activity
     * @param runnable Runnable
     */
    public static void runOnGlThread(final Activity activity, Runnable runnable) {
        // Callbacks are dropped when activity is null or is not a Cocos2dxActivity, so the game
        // then receives no event.
        if (null == activity) {
            return;
        }

        if (activity instanceof Cocos2dxActivity) {
            (( Cocos2dxActivity )activity).runOnGLThread(runnable);
        }
    }

    /**
     * apply
     * @param target CytazoBanner
     * @param margin_left int
     * @param margin_top int
     * @param width int
     * @param height int
     */
    public static void applyFrame(final CytazoBanner target, final int margin_left, final int margin_top, final int width, final int height) {
        // Resizes the ad, attaches its view to the container only when the view has no parent,
        // then moves the whole container. Every banner shares the container, so they all move
        // together. This must run on the UI thread, and every setter posts it there.
        if (null != bannerContainer) {
            target.changeAdSize(width, height);
            View targetView = target.getBannerView();
            if (null != targetView) {
                ViewGroup group = (ViewGroup) targetView.getParent();
                if (null == group) {
                    bannerContainer.addView(targetView);
                }
            }

            // Left and top change while the existing right and bottom margins are kept;
            // setLayoutParams makes the new margins take effect on the next layout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bannerContainer.getLayoutParams();
            layoutParams.leftMargin = margin_left;
            layoutParams.topMargin = margin_top;
            layoutParams.setMargins(margin_left, margin_top, layoutParams.rightMargin, layoutParams.bottomMargin);
            bannerContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * CytazoBannerListener callback class
     */
    public static class CytazoBannerLoadDelegate implements CytazoBannerLoadListener {
        public CytazoBannerLoadDelegate(){

        }
        @Override
        public void onBannerLoadFinish(CytazoBannerAdInfo info, final String appId) {
            // The banner is looked up when the callback arrives. If it has been removed by then,
            // the game gets a load error with the INTERNAL_ERROR ordinal instead of a finish
            // event.
            final CytazoBanner banner = findBanner(appId);
            runOnGlThread(activity, new Runnable() {
                @Override
                public void run() {
                    if (null != banner) {
                        CytazoBannerActivityBridge.onBannerLoadFinish(appId);

                    } else {
                        CytazoBannerActivityBridge.onBannerLoadError(appId
                                , CytazoMovieError.MovieErrorType.INTERNAL_ERROR.ordinal()
                                , "CytazoRectangle instance is not exist"
                                ,null);
                    }
                }
            });
        }

        @Override
        public void onBannerLoadError(final CytazoMovieError error, final String appId) {
            // A null error becomes an empty message, the INTERNAL_ERROR ordinal and an empty
            // network-error array, so the native side never receives null for these.
            runOnGlThread(activity, new Runnable() {
                @Override
                public void run() {
                    // get error parameters
                    String errorMessage = "";
                    List<AdNetworkError> adNetworkErrorList = null;
                    if (null != error) {
                        errorMessage = error.getErrorMessage();
                        adNetworkErrorList = error.getAdNetworkErrorList();
                    }

                    AdNetworkError[] networrkErrors;
                    if (adNetworkErrorList != null) {
                        // Passing a zero-length typed array makes toArray return an
                        // AdNetworkError[] sized to the list.
                        networrkErrors = adNetworkErrorList.toArray(new AdNetworkError[0]);
                    } else {
                        networrkErrors = new AdNetworkError[0];
                    }

                    CytazoBannerActivityBridge.onBannerLoadError(appId
                        , null != error ? error.getErrorCode() : CytazoMovieError.MovieErrorType.INTERNAL_ERROR.ordinal()
                        , errorMessage
                        , networrkErrors
                    );
                }
            });
        }
    }

    /**
     * CytazoBannerVideoListener callback class
     */
    public static class CytazoBannerVideoDelegate implements CytazoBannerVideoListener {
        public CytazoBannerVideoDelegate(){

        }
        @Override
        public void onBannerViewPlayStart(final String id) {
            // Each video callback forwards only the id (and flag) to its native counterpart on the
            // GL thread.
            runOnGlThread(activity, new Runnable() {
                @Override
                public void run() {
                    onBannerPlayStart(id);
                }
            });
        }
        @Override
        public void onBannerViewClicked(final String id) {
            runOnGlThread(activity, new Runnable() {
                @Override
                public void run() {
                    onBannerClicked(id);
                }
            });
        }
        @Override
        public void onBannerViewPlayFinish(final String id, final boolean finished) {
            // The finished flag is passed through as the native method's timeOver argument.
            runOnGlThread(activity, new Runnable() {
                @Override
                public void run() {
                    onBannerPlayFinish(id, finished);
                }
            });
        }

        @Override
        public void onBannerViewPlayFail(final String appId, final CytazoMovieError error) {
            // Normalizes the error the same way onBannerLoadError does: empty message,
            // INTERNAL_ERROR ordinal and an empty array when error is null.
            runOnGlThread(activity, new Runnable() {
                @Override
                public void run() {
                    // get error parameters
                    String errorMessage = "";
                    List<AdNetworkError> adNetworkErrorList = null;
                    if (null != error) {
                        errorMessage = error.getErrorMessage();
                        adNetworkErrorList = error.getAdNetworkErrorList();
                    }

                    AdNetworkError[] networrkErrors;
                    if (adNetworkErrorList != null) {
                        networrkErrors = adNetworkErrorList.toArray(new AdNetworkError[0]);
                    } else {
                        networrkErrors = new AdNetworkError[0];
                    }

                    onBannerPlayFail(appId
                            , null != error ? error.getErrorCode() : CytazoMovieError.MovieErrorType.INTERNAL_ERROR.ordinal()
                            , errorMessage
                            , networrkErrors
                    );
                }
            });
        }
    }

    /**
     * Run on UI thread
     * @param runnable Runnable
     */
    public static void runOnUiThread(Activity activity, Runnable runnable){
        // Activity.runOnUiThread runs the runnable at once when already on the UI thread and posts
        // it otherwise; with a null activity the work is dropped.
        if (null != activity) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * set banner container visible
     * @param visible boolean
     */
    public static void setContainerVisible(boolean visible){
        if (null == bannerContainer) {
            return;
        }

        // bringToFront lifts the container above its siblings in the content view, so it draws
        // over views added after it.
        if (visible) {
            bannerContainer.setVisibility(View.VISIBLE);
            bannerContainer.bringToFront();
        } else {
            // INVISIBLE keeps the container's layout space, unlike GONE.
            bannerContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Find the banner associated with the app id
     * @param appId String
     * @return CytazoBanner
     */
    public static CytazoBanner findBanner(String appId) {
        // Returns null for an unknown id; every public entry point checks this and returns without
        // doing anything.
        CytazoBanner bannerInst = null;
        synchronized (banners) {
            if (banners.containsKey(appId)) {
                bannerInst = (CytazoBanner) banners.get(appId);
            }
        }
        return bannerInst;
    }

    // Written only by createBanner; nothing in this class reads them back.
    public static int marginLeft = 0;
    public static int marginTop = 0;
    public static int bannerWidth = 0;
    public static int bannerHeight = 0;

    /**
     * banner will be invisible.
     * @param appId String
     */
    public static void disableAd(final String appId) {
        // The lookup and the view check run on the caller's thread, while the detach happens later
        // on the UI thread.
        final CytazoBanner banner = findBanner(appId);
        if (null == banner) {
            return;
        }
        View bannerView = banner.getBannerView();
        if (null == bannerView) {
            return;
        }

        runOnUiThread(activity, new Runnable(){
            @Override
            public void run(){
                if (null != bannerContainer) {
                    View bannerView = banner.getBannerView();
                    ViewGroup group = (ViewGroup) bannerView.getParent();
                    if (null != group) {
                        group.removeView(bannerView);
                    }
                    // The view is released after it has been detached. Hiding the container also
                    // hides any other banner that shares it.
                    banner.releaseBannerView();
                    setContainerVisible(false);
                }
            }
        });
    }


    /********************** Major functions **********************/
    /**
     * initialize with frame
     * @param appId String
     */
    public static void initializeWithAppID(final String appId, final int margin_left, final int margin_top, final int width, final int height) {
        // Posts createBanner so that view creation and addContentView happen on the UI thread.
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                createBanner(appId, margin_left, margin_top, width, height);
            }
        });
    }

    /**
     * initialize
     * @param appId String
     */
    public static void initializeWithAppID(final String appId) {
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                // Zero margins and zero size; a later setFrame, setConvertFrame, setFrameGravity
                // or setFitWidthFrame gives the banner its real frame.
                createBanner(appId, 0, 0, 0, 0);
            }
        });
    }

    /**
     * banner will be visible.
     * @param appId String
     */
    public static void showAd(final String appId) {
        runOnUiThread(activity, new Runnable(){
            @Override
            public void run(){
                // Unlike loadWithTimeout, this lookup happens on the UI thread when the runnable
                // runs.
                final CytazoBanner banner = findBanner(appId);
                if (null == banner) {
                    return;
                }
                // The container is shown before play, so it is visible even if play reports a
                // failure.
                setContainerVisible(true);
                @SuppressWarnings("unchecked")
                HashMap<String, String> params = null;
                try {
                    synchronized (customParams) {
                        if (customParams.containsKey(appId)) {
                            // remove both fetches and clears the stored parameters, so a second
                            // showAd without a new loadWithCustomParam passes null.
                            params = (HashMap<String, String>) customParams.remove(appId);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while fetching, such as a bad cast, falls back to calling play
                    // with null parameters.
                    params = null;
                }
                banner.play(params);
            }
        });
    }

    /**
     * banner will be loaded.
     * @param appId String
     */
    public static void load(final String appId) {
        runOnUiThread(activity, new Runnable(){
            @Override
            public void run(){
                // The lookup happens on the UI thread; an id removed before the runnable runs
                // simply does nothing.
                final CytazoBanner banner = findBanner(appId);
                if (null == banner) {
                    return;
                }
                banner.load();
            }
        });
    }

    /**
     * banner will be loaded.
     * @param appId String
     * @param timeout float
     */
    public static void loadWithTimeout(final String appId, final float timeout) {
        // The lookup is done on the caller's thread, and the banner found then is the one loaded
        // later even if the id is re-created in between.
        final CytazoBanner banner = findBanner(appId);
        if (null == banner) {
            return;
        }
        runOnUiThread(activity, new Runnable(){
            @Override
            public void run(){
                banner.loadWithTimeout(timeout);
            }
        });
    }

    /**
     * banner will be loaded.
     * @param appId String
     * @param customParam HashMap<String, String>
     * @param timeout float
     */
    public static void loadWithCustomParam(String appId, HashMap<String, String> customParam, final float timeout) {
        final CytazoBanner banner = findBanner(appId);
        if (null == banner) {
            return;
        }

        try {
            // A null or empty map is not stored, so parameters saved by an earlier call stay in
            // place for the next showAd. The caller's own map reference is stored.
            if (customParam != null && !customParam.isEmpty()) {
                synchronized (customParams) {
                    customParams.put(appId, customParam);
                }
            }
        } catch (Exception e) {

        }

        // The load itself ignores the custom parameters; they are only consumed by showAd's play
        // call.
        runOnUiThread(activity, new Runnable(){
            @Override
            public void run(){
                banner.loadWithTimeout(timeout);
            }
        });
    }

    // Takes margins and size in device pixels and passes them unchanged to applyFrame on the UI
    // thread.
    public static void setFrame(final String appId, int margin_left, int margin_top, final int width, final int height) {
        final CytazoBanner target = findBanner(appId);
        if (null == target) {
            return;
        }

        runOnUiThread(activity, new Runnable(){
            @Override
            public void run(){
                applyFrame(target, margin_left, margin_top, width, height);
            }
        });
    }

    // Converts game coordinates in a normalWidth x normalHeight space to pixels. For example,
    // normal 640 x 1136, decor 1080 x 1920, x 0, y 100, width 640, height 100 gives margins 0 and
    // 1750 and a size of 1080 x 169, so the banner ends at pixel row 1919.
    public static void setConvertFrame(final String appId, final float normalWidth, final float normalHeight, final float xValue, final float yValue, final float widthValue, final float heightValue) {
        final CytazoBanner target = findBanner(appId);
        if (null == target) {
            return;
        }

        runOnUiThread(activity, new Runnable(){
            @Override
            public void run(){
                // convert from value(0 ~ normalValue) to value(0 ~ deviceSize)
                Point size = getDecorSize(activity);

                float wRate = widthValue / normalWidth;
                float hRate = heightValue / normalHeight;
                // The int casts truncate toward zero, so fractional pixels are dropped, never
                // rounded up.
                int margin_left = (int) (size.x * (xValue / normalWidth));
                // y value is measured from the bottom, so it is flipped
                int margin_top = (int) (size.y * ((normalHeight - yValue) / normalHeight));
                int finalWidth = (int) (size.x * wRate);
                int finalHeight = (int) (size.y * hRate);
                applyFrame(target, margin_left, margin_top, finalWidth, finalHeight);
            }
        });
    }

    // Sizes by the same normal-space ratio, then places by gravity. For example, normal 640 x
    // 1136, decor 1080 x 1920, width 320, height 50, horizontal 1 and vertical 2 give a size of
    // 540 x 84 and margins of 270 and 1836.
    public static void setFrameGravity(final String appId, final float normalWidth, final float normalHeight, final float width, final float height, final int horizontalGravity, final int verticalGravity) {
        final CytazoBanner target = findBanner(appId);
        if (null == target) {
            return;
        }

        runOnUiThread(activity, new Runnable(){
            @Override
            public void run(){
                // convert from value(0 ~ normalValue) to value(0 ~ deviceSize)
                Point size = getDecorSize(activity);

                float wRate = width / normalWidth;
                float hRate = height / normalHeight;
                int finalWidth = (int) (size.x * wRate);
                int finalHeight = (int) (size.y * hRate);

                int margin_left = 0;
                int margin_top = 0;

                // Any value other than 1 or 2, including out-of-range ones, falls to the default
                // and keeps the margin at 0.
                switch(horizontalGravity) {
                    case 1: // center
                        margin_left = (int) (size.x * 0.5 - finalWidth * 0.5);
                        break;
                    case 2: // right
                        margin_left = size.x - finalWidth;
                        break;
                    default: // 0(left)
                        break;
                }

                switch(verticalGravity) {
                    case 1: // center
                        margin_top = (int) (size.y * 0.5 - finalHeight * 0.5);
                        break;
                    case 2: // bottom
                        margin_top = size.y - finalHeight;
                        break;
                    default: // 0(top)
                        break;
                }

                applyFrame(target, margin_left, margin_top, finalWidth, finalHeight);
            }
        });
    }

    // The banner spans the full decor width, and its height keeps the normalWidth to normalHeight
    // aspect ratio.
    public static void setFitWidthFrame(final String appId, final float normalWidth, final float normalHeight, final int verticalGravity) {
        final CytazoBanner target = findBanner(appId);
        if (null == target) {
            return;
        }

        runOnUiThread(activity, new Runnable(){
            @Override
            public void run(){
                // convert from value(0 ~ normalValue) to value(0 ~ deviceSize)
                Point size = getDecorSize(activity);

                // finalHeight is size.x times normalHeight/normalWidth; for example 100/640 on a
                // 1080-wide decor gives 168.
                float hRate = normalHeight / normalWidth;
                int finalWidth = size.x;
                int finalHeight = (int) (size.x * hRate);

                int margin_top = 0;

                switch(verticalGravity) {
                    case 1: // center
                        margin_top = (int) (size.y * 0.5 - finalHeight * 0.5);
                        break;
                    case 2: // bottom
                        margin_top = size.y - finalHeight;
                        break;
                    default: // 0(top)
                        break;
                }

                // The left margin is always 0 because the width already equals the decor width.
                applyFrame(target, 0, margin_top, finalWidth, finalHeight);
            }
        });
    }

    // Unlike the frame setters, this calls the banner directly on the caller's thread without
    // posting to the UI thread.
    public static void setTrackingId(final String appId, HashMap<String, String> data) {
        final CytazoBanner target = findBanner(appId);
        if (null == target) {
            return;
        }

        target.setTrackingId(data);
    }


    /**
     * banner will be removed.
     * @param appId String
     */
    public static void removeAd(final String appId) {
        // Detaching the view, destroying the banner and dropping its map entry all happen only
        // when the id is known; the SDK's removeAppId is called in either case. Stored custom
        // parameters are not cleared here.
        final CytazoBanner banner = findBanner(appId);
        if (null != banner) {
            disableAd(appId);
            banner.onDestroy();
            synchronized (banners) {
                banners.remove(appId);
            }
        }
        CytazoSdk.removeAppId(appId);
    }

    /**
     * destroy the banner of the app id
     * @param appId String
     */
    public static void onDestroy(String appId) {
        // Destroys the banner and clears its custom parameters, but unlike removeAd it does not
        // detach the view or call CytazoSdk.removeAppId.
        synchronized (banners) {
            if (banners.containsKey(appId)) {
                ((CytazoBanner) banners.get(appId)).onDestroy();
                banners.remove(appId);
                synchronized (customParams) {
                    customParams.remove(appId);
                }
            }
        }
    }

    /**
     * destroy
     */
    public static void onDestroy() {
        synchronized (banners) {
            // removeAd takes the banners lock again from inside this block; Java monitors are
            // reentrant, so the same thread can re-enter it.
            if (!banners.isEmpty()) {
                // iterate over a copy because removeAd removes entries from banners
                Iterator it = new ArrayList<String>(banners.keySet()).iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    removeAd(key);
                }
                // By this point removeAd has already removed each key; clear covers any entry
                // still left.
                banners.clear();
                synchronized (customParams) {
                    customParams.clear();
                }
            }
        }
    }

    /**
    * JNI call
    * @param appId String
    */
    public static native void onBannerLoadFinish(String appId);
    // Called by the load delegate on the GL thread; like the other native methods, it is
    // implemented on the game's native side through JNI.
    public static native void onBannerLoadError(String appId, int errorCode, String error, AdNetworkError[] networkErrors);

    /**
     * JNI call
     * @param appId String
    */
    public static native void onBannerPlayStart(String appId);
    // The boolean passed here is the finished flag from onBannerViewPlayFinish.
    public static native void onBannerPlayFinish(String appId, boolean timeOver);
    public static native void onBannerClicked(String appId);
    // Receives the same normalized error values that onBannerLoadError does: code, message and a
    // non-null network-error array.
    public static native void onBannerPlayFail(String appId, int errorCode, String error, AdNetworkError[] networkErrors);
}
