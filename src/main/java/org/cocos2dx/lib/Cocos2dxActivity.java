/*
 * Hosts the game. onCreate stores the activity as the static context, hands it and the asset
 * manager to native code, and builds a frame with a hidden edit text under a full-size
 * Cocos2dxBgfxView. Between onStart and onStop, a window layout listener records the current fold
 * in static fields that other threads read. Resume and pause are forwarded to the view, and every
 * resume reapplies the navigation bar state from the stored full-screen preference. runOnGLThread
 * queues work on that view, so init must have run first.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

/**
 * The engine's activity: shows the game view (Cocos2dxBgfxView) and hands the engine the
 * context, the window's fold and the user's full-screen setting.
 */
public class Cocos2dxActivity extends Activity {
    // ===========================================================
    // Constants
    // ===========================================================
    public static final int FOLD_AXIS_NONE = 0;
    /**
     * Values returned by getFoldAxis and getFoldAxisForGameFrame.
     */
    public static final int FOLD_AXIS_VERTICAL = 1;
    public static final int FOLD_AXIS_HORIZONTAL = 2;

    /**
     * Used both as the preferences file name and as the key inside that file.
     */
    public static String FULL_SCREEN = "optionFullScreen";

    // ===========================================================
    // Fields
    // ===========================================================
    private static Context sContext = null;
    /**
     * False until the first layout info arrives, so callers can tell "no fold" from "not known
     * yet". Nothing here sets it back. The fold fields are volatile so that values written in the
     * layout callback are visible to other threads without a lock.
     */
    private static volatile boolean sWindowLayoutInfoReceived = false;
    private static volatile int sFoldAxis = FOLD_AXIS_NONE;
    private static volatile boolean sFoldSeparating = false;

    protected FrameLayout mFrameLayout;
    protected Cocos2dxBgfxView mGLSurfaceView;
    private WindowInfoTrackerCallbackAdapter mWindowInfoTracker;
    /**
     * Kept in a field so that onStop removes the same instance that onStart added.
     */
    private final androidx.core.util.Consumer<WindowLayoutInfo> mWindowLayoutInfoListener =
            new androidx.core.util.Consumer<WindowLayoutInfo>() {
        @Override
        public void accept(final WindowLayoutInfo info) {
            Cocos2dxActivity.onWindowLayoutInfo(info);
        }
    };

    // ===========================================================
    // Native Methods
    // ===========================================================
    private static native void nativeSetContext(final Context pContext, final AssetManager pAssetManager);

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public static Context getContext() {
        return sContext;
    }

    public static boolean isFullScreenStyleDevice() {
        final Cocos2dxBgfxView view = Cocos2dxBgfxView.getInstance();
        // False while no view instance exists.
        return view != null && view.isFullScreenStyleDevice();
    }

    /**
     * The user's full-screen option (navigation bar hidden), kept like the scale mode.
     */
    public static boolean getUserFullScreenSetting() {
        if (sContext == null) {
            return false;
        }
        // Defaults to false when the value was never stored.
        return sContext.getSharedPreferences(FULL_SCREEN, Context.MODE_PRIVATE).getBoolean(FULL_SCREEN, false);
    }

    public static boolean isWindowLayoutInfoReceived() {
        return sWindowLayoutInfoReceived;
    }

    public static int getFoldAxis() {
        return sFoldAxis;
    }

    /**
     * The fold that splits the game frame: only a separating fold counts.
     */
    public static int getFoldAxisForGameFrame() {
        // For example, a vertical hinge that is not separating gives FOLD_AXIS_NONE here but
        // FOLD_AXIS_VERTICAL from getFoldAxis.
        return sFoldSeparating ? sFoldAxis : FOLD_AXIS_NONE;
    }

    /**
     * {width, height, navigation bar thickness} of the largest window, or null before API 30.
     */
    public static int[] getMaximumWindowSizeAndNavigationBarThickness(final Context context) {
        // getMaximumWindowMetrics exists only from API 30.
        if (Build.VERSION.SDK_INT < 30 || context == null) {
            return null;
        }
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return null;
        }
        final WindowMetrics metrics = windowManager.getMaximumWindowMetrics();
        final Rect bounds = metrics.getBounds();
        // Ignoring visibility means the bar's size counts even while it is hidden.
        final Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
        // Sums the side insets and compares them with the bottom one, so a bar on either side or
        // at the bottom counts. For example, left 0, right 48 and bottom 0 give 48.
        final int thickness = Math.max(insets.left + insets.right, insets.bottom);
        return new int[] { bounds.width(), bounds.height(), thickness };
    }

    /**
     * Takes the thickness off the longer side, or off the width when both sides are equal, and
     * never goes below 1. For example, 2400×1080 with 126 gives 2274×1080. The result is a new
     * Point, and size is left unchanged.
     */
    public static Point excludeNavigationBarFromLongSide(final Point size, final int navigationBarThickness) {
        if (size.x >= size.y) {
            return new Point(Math.max(1, size.x - navigationBarThickness), size.y);
        }
        return new Point(size.x, Math.max(1, size.y - navigationBarThickness));
    }

    /**
     * With several folding features the last one wins. With none, the fold state resets to no
     * fold, and received is still set.
     */
    private static void onWindowLayoutInfo(final WindowLayoutInfo info) {
        int axis = FOLD_AXIS_NONE;
        boolean separating = false;
        for (DisplayFeature feature : info.getDisplayFeatures()) {
            if (feature instanceof FoldingFeature) {
                final FoldingFeature fold = (FoldingFeature) feature;
                axis = fold.getOrientation() == FoldingFeature.Orientation.VERTICAL
                        ? FOLD_AXIS_VERTICAL : FOLD_AXIS_HORIZONTAL;
                separating = fold.isSeparating();
            }
        }
        sFoldAxis = axis;
        sFoldSeparating = separating;
        sWindowLayoutInfoReceived = true;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before nativeSetContext and init, so getContext already returns this activity while
        // they run.
        sContext = this;
        Cocos2dxActivity.nativeSetContext(this, this.getAssets());
        this.init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new tracker on every start. Runnable::run delivers layout info on the tracker's own
        // calling thread, with no switch to the main thread.
        this.mWindowInfoTracker = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(this));
        this.mWindowInfoTracker.addWindowLayoutInfoListener(this, Runnable::run, this.mWindowLayoutInfoListener);
    }

    @Override
    protected void onStop() {
        // Skips removal when no tracker is registered.
        if (this.mWindowInfoTracker != null) {
            this.mWindowInfoTracker.removeWindowLayoutInfoListener(this.mWindowLayoutInfoListener);
            this.mWindowInfoTracker = null;
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the navigation bar state from the current preference on every resume.
        this.judgeSystemUI();
        // Relies on init having created the view in onCreate.
        this.mGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mGLSurfaceView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Guarded so that destroying before the view exists does not fail.
        if (this.mGLSurfaceView != null) {
            this.mGLSurfaceView.onDestroy();
        }
        super.onDestroy();
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public void init() {
        final ViewGroup.LayoutParams matchParent = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.mFrameLayout = new FrameLayout(this);
        this.mFrameLayout.setLayoutParams(matchParent);

        // The hidden text field behind the game view takes IME input.
        final Cocos2dxEditText editText = new Cocos2dxEditText(this);
        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.mFrameLayout.addView(editText);

        this.mGLSurfaceView = new Cocos2dxBgfxView(this);
        this.mFrameLayout.addView(this.mGLSurfaceView, matchParent);
        // The view gets its renderer and the hidden edit text before the frame becomes the content
        // view.
        this.mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        this.mGLSurfaceView.setCocos2dxEditText(editText);

        this.setContentView(this.mFrameLayout);
    }

    /**
     * Shows or hides the navigation bar after the user's full-screen setting on a full-screen
     * style device.
     */
    public void judgeSystemUI() {
        final View decorView = this.getWindow().getDecorView();
        // Both conditions must hold. Otherwise only LAYOUT_STABLE is set, and because the call
        // replaces all flags, that also clears the hide flags so the bar shows again.
        if (Cocos2dxActivity.isFullScreenStyleDevice() && Cocos2dxActivity.getUserFullScreenSetting()) {
            // Sticky immersive mode brings the bar back for a moment on a swipe, then hides it
            // again.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public void runOnGLThread(final Runnable pRunnable) {
        // Throws if init has not created the view yet.
        this.mGLSurfaceView.queueEvent(pRunnable);
    }
}
