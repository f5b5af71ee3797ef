/*
 * Hosts a bgfx-rendered game surface inside an Android SurfaceView. Native init, per-frame
 * rendering and surface teardown all run on a dedicated RenderThread, while the UI-side callbacks
 * mostly record state. Surface callbacks and size changes update shared volatile fields
 * (availability, readiness, sizes and a generation counter) and wake the render thread with
 * interrupt(). The thread then re-reads those fields and calls the native init or rebind entry
 * point once the Surface matches the requested buffer size. Input, lifecycle and sensor work is
 * wrapped in Runnables and funnelled through queueEvent, which buffers them until the thread
 * starts; a main-looper Handler shows and hides the soft keyboard through the attached edit text.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A SurfaceView provided alternative rendering by bgfx,
 * driven from a dedicated render thread.
 */
public class Cocos2dxBgfxView extends SurfaceView
        implements SurfaceHolder.Callback, Cocos2dxViewInterface {
    private static final String TAG = "Cocos2dxBgfxView";
    
    // ===========================================================
    // Fields
    // ===========================================================
    private static Context sContext;
    /**
     * Most recently constructed view. Static entry points such as openIMEKeyboard,
     * queueAccelerometer and isScaleModeRestartRequired act on it, and onDestroy clears it only
     * while it still points at the view being destroyed.
     */
    private static Cocos2dxBgfxView sInstance = null;
    private Cocos2dxEditText mCocos2dxEditText;
    /**
     * Shared by all instances and replaced each time initView runs. It serves both as the editor
     * action listener and as the text watcher of the edit text.
     */
    private static Cocos2dxTextInputWraper sCocos2dxTextInputWraper;
    private Cocos2dxRenderer mCocos2dxRenderer;
    
    /**
     * Main-looper handler built in initView that receives the open and close keyboard messages. It
     * is static so the static IME methods can post to it, and onDestroy nulls it.
     */
    private static Handler sHandler;

    /**
     * Short side of the game frame source size used by the first successful native init.
     * It is only written once.
     */
    private static volatile int sInitialGameFrameSourceShortSide = 0;
    
    /**
     * Message codes understood by sHandler.
     */
    private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
    private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
    
    /**
     * True once surfaceChanged has reported a non-empty surface that has not since been destroyed
     * or invalidated.
     */
    private volatile boolean mSurfaceAvailable = false;
    /**
     * Set only by the render thread after a successful native init or rebind for the current
     * generation. It gates rendering and touch delivery, and UI-side code clears it whenever the
     * surface binding becomes stale.
     */
    private volatile boolean mSurfaceReady = false;
    private volatile boolean mPaused = false;
    /**
     * Set by the render thread when nativeInitWithSurface succeeds, and cleared only when the
     * thread's loop exits and native state is torn down.
     */
    private volatile boolean mNativeInitialized = false;
    /**
     * Raised once by onDestroy, after which callbacks, static entry points and queued runnables
     * return early.
     */
    private volatile boolean mDestroyed = false;
    
    /**
     * Incremented by every surfaceChanged and surfaceDestroyed. Work captured under one generation
     * compares it again later and gives up if the surface has changed in between, so stale rebinds
     * are dropped.
     */
    private volatile int mSurfaceGeneration;
    /**
     * Actual size of the Surface buffer as last reported by surfaceChanged, or zero when there is
     * none.
     */
    private volatile int mSurfaceWidth;
    private volatile int mSurfaceHeight;
    /**
     * Buffer size last asked for through updateSurfaceBufferSize. While it differs from the actual
     * surface size, the render thread waits for the Surface to catch up before binding it.
     */
    private volatile int mRequestedSurfaceWidth;
    private volatile int mRequestedSurfaceHeight;
    /**
     * True while a fixed buffer size is set on the holder rather than a size taken from layout.
     */
    private boolean mSurfaceFixedSize;
    
    // RenderThread 관리
    private volatile RenderThread mRenderThread;
    /**
     * Guards creating, replacing and clearing mRenderThread, together with moving events between
     * mPendingEvents and the thread's own queue.
     */
    private final Object mRenderThreadLock = new Object();
    
    // RenderThread 시작 전 큐잉된 이벤트
    private final LinkedBlockingQueue<Runnable> mPendingEvents = new LinkedBlockingQueue<>();

    /**
     * Upper bound on how long the UI thread blocks in surfaceDestroyed while waiting for the
     * render thread to release the surface.
     */
    private static final long SURFACE_DESTROY_TIMEOUT_MS = 500;
    
    /**
     * Used both as the SharedPreferences file name and as the key under which setScaleMode stores
     * the mode.
     */
    public static String SCALE_MODE = "optionScaleMode";
    
    // ===========================================================
    // Constructors
    // ===========================================================

    public Cocos2dxBgfxView(final Context context) {
        super(context);
        // Both constructors record the context statically and run initView, so the newest view
        // becomes sInstance.
        sContext = context;
        this.initView();
    }

    public Cocos2dxBgfxView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        sContext = context;
        this.initView();
    }
    
    // ===========================================================
    // Native Methods
    // ===========================================================
    private static native boolean nativeInitWithSurface(
        int viewWidth, int viewHeight,
        int bufferWidth, int bufferHeight,
        int gameFrameSourceWidth, int gameFrameSourceHeight,
        int foldAxis,
        Surface surface);
    /**
     * Called by the render thread once per loop pass while the surface is ready and the view is
     * not paused.
     */
    private static native boolean nativeRender();
    /**
     * Called instead of the init entry point once native code is initialised, with the same kind
     * of arguments, to rebind a new or resized Surface.
     */
    private static native boolean nativeOnSurfaceRecreated(
        int viewWidth, int viewHeight,
        int bufferWidth, int bufferHeight,
        int gameFrameSourceWidth, int gameFrameSourceHeight,
        int foldAxis,
        Surface surface);
    /**
     * releaseContext is false when only the Surface goes away (surfaceDestroyed) and true when the
     * render thread exits.
     */
    private static native void nativeOnSurfaceDestroyed(boolean releaseContext);
    /**
     * Queued on the render thread whenever the view or buffer size changes or the view pauses, so
     * pointers held by native code are dropped.
     */
    private static native void nativeCancelAllTouches();
    
    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public static Cocos2dxBgfxView getInstance() {
        return sInstance;
    }
    
    public void setCocos2dxEditText(Cocos2dxEditText pCocos2dxEditText) {
        this.mCocos2dxEditText = pCocos2dxEditText;
        // The listener and the back-link are wired only when the text input wrapper exists;
        // initView creates it whenever a view is constructed.
        if (this.mCocos2dxEditText != null && Cocos2dxBgfxView.sCocos2dxTextInputWraper != null) {
            this.mCocos2dxEditText.setOnEditorActionListener(Cocos2dxBgfxView.sCocos2dxTextInputWraper);
            this.mCocos2dxEditText.setCocos2dxGLSurfaceView(this);
            this.requestFocus();
            
        }
    }
    
    public void setCocos2dxRenderer(final Cocos2dxRenderer renderer) {
        this.mCocos2dxRenderer = renderer;
        // The view's context is cast to Activity, so the view must be created with an Activity
        // context.
        this.mCocos2dxRenderer.setActivity((Activity)this.getContext());
    }
    
    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    public void onSizeChanged(final int pNewSurfaceWidth, final int pNewSurfaceHeight, 
                                 final int pOldSurfaceWidth, final int pOldSurfaceHeight) {
        // Handles layout size changes of the view itself; the buffer size requested from the
        // holder follows from the scale policy.
        if (this.mDestroyed || this.isInEditMode()) return;

        if (pNewSurfaceWidth <= 0 || pNewSurfaceHeight <= 0) {
            Log.w(TAG, "Skip onSizeChanged with invalid size: "
                    + pNewSurfaceWidth + "x" + pNewSurfaceHeight);
            return;
        }

        // A cancel is sent only for a real resize from a previous valid size, not for the first
        // layout, where the old size is 0x0.
        if (pOldSurfaceWidth > 0 && pOldSurfaceHeight > 0
                && (pNewSurfaceWidth != pOldSurfaceWidth || pNewSurfaceHeight != pOldSurfaceHeight)) {
            queueNativeTouchCancel("viewSizeChanged");
        }

        // The scale policy maps the view size and the current scale mode to the buffer size
        // requested from the holder. When that size differs from the view size, the holder gets a
        // fixed size and the render thread later waits for a matching surface.
        final Point bufferSize =
                this.calculateSurfaceBufferSize(pNewSurfaceWidth, pNewSurfaceHeight);
        final int bufferWidth = bufferSize.x;
        final int bufferHeight = bufferSize.y;

        this.updateSurfaceBufferSize(pNewSurfaceWidth, pNewSurfaceHeight, bufferWidth, bufferHeight);

        // The renderer gets the view size and the computed buffer size here; surfaceChanged later
        // overwrites the buffer size with the actual Surface size.
        if (this.mCocos2dxRenderer != null) {
            this.mCocos2dxRenderer.setScreenWidthAndHeight(pNewSurfaceWidth, pNewSurfaceHeight);
            this.mCocos2dxRenderer.setScreenBufferWidthAndHeight(bufferWidth, bufferHeight);
        }
    }

    /**
     * Derives the game frame source size from the device screen size chosen by getDeviceScreenSize
     * rather than from the view size, and passes it through the dynamic scale policy with the
     * current mode.
     */
    private Point calculateGameFrameSourceSize(final int viewWidth, final int viewHeight) {
        final Point deviceScreenSize = this.getDeviceScreenSize(viewWidth, viewHeight);
        return Cocos2dxSurfaceScalePolicy.calculateDynamicScreenSurfaceBufferSize(
                deviceScreenSize.x,
                deviceScreenSize.y,
                this.getCurrentScaleMode());
    }

    /**
     * Buffer size for a view size under the current scale mode. isScaleModeRestartRequired makes
     * the same policy call with a candidate mode.
     */
    private Point calculateSurfaceBufferSize(final int viewWidth, final int viewHeight) {
        return Cocos2dxSurfaceScalePolicy.calculateSurfaceBufferSize(
                viewWidth, viewHeight, this.getCurrentScaleMode());
    }
    
    public void onPause() {
        if (this.mDestroyed) {
            return;
        }
        // mPaused is set before queuing so the render loop stops drawing at once. The queued
        // runnable checks mPaused again, so a pause quickly followed by a resume does not reach
        // handleOnPause.
        this.mPaused = true;
        if (this.mRenderThread != null) {
            this.queueNativeTouchCancel("pause");
        }
        // If no render thread exists yet, this runnable waits in mPendingEvents. It runs only
        // after native init succeeds, because the loop drains events only when mNativeInitialized
        // is set.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (Cocos2dxBgfxView.this.mCocos2dxRenderer != null
                        && Cocos2dxBgfxView.this.mNativeInitialized
                        && Cocos2dxBgfxView.this.mPaused) {
                    Cocos2dxBgfxView.this.mCocos2dxRenderer.handleOnPause();
                }
            }
        });
    }
    
    public void onResume() {
        if (this.mDestroyed) {
            return;
        }
        this.mPaused = false;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (Cocos2dxBgfxView.this.mCocos2dxRenderer != null
                        && Cocos2dxBgfxView.this.mNativeInitialized
                        && !Cocos2dxBgfxView.this.mPaused) {
                    Cocos2dxBgfxView.this.mCocos2dxRenderer.handleOnResume();
                }
            }
        });

        // Starts the thread directly when a surface already exists but no thread does, for example
        // after the delayed start in surfaceChanged was skipped because the view was paused.
        if (this.mRenderThread == null && this.mSurfaceAvailable && this.mCocos2dxRenderer != null) {
            this.startRenderThread();
        }
    }
    
    /**
     * Nothing happens here; the surface counts as available only once surfaceChanged reports its
     * size.
     */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
    }
    
    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format,
                               final int pNewSurfaceWidth, final int pNewSurfaceHeight) {
        if (this.mDestroyed) {
            return;
        }
        // A zero or negative size is treated like a destroyed surface. The generation bump
        // invalidates queued rebinds, and clearing the state stops rendering and touch delivery.
        if (pNewSurfaceWidth <= 0 || pNewSurfaceHeight <= 0) {
            final boolean wasReady = this.mSurfaceReady;
            final int generation = ++this.mSurfaceGeneration;
            this.clearSurfaceState();
            if (wasReady) {
                this.queueNativeTouchCancel("invalidSurfaceSize");
            }
            Log.w(TAG, "Skip surfaceChanged with invalid size: "
                    + pNewSurfaceWidth + "x" + pNewSurfaceHeight
                    + " generation=" + generation);
            // Wakes the render thread so it sees the cleared state without waiting out its sleep.
            if(this.mRenderThread != null) {
                this.mRenderThread.interrupt();
            }
            return;
        }

        // The thread and the previous state are captured before anything is changed, so the cancel
        // decision compares against the old surface size.
        RenderThread renderThread = this.mRenderThread;
        final boolean wasReady = this.mSurfaceReady;
        final int previousSurfaceWidth = this.mSurfaceWidth;
        final int previousSurfaceHeight = this.mSurfaceHeight;

        // With a running thread, readiness is dropped at once so no frame is drawn through the old
        // binding until the thread rebinds the new surface.
        if(renderThread != null) {
            this.mSurfaceReady = false;
            if (wasReady && (previousSurfaceWidth != pNewSurfaceWidth
                             || previousSurfaceHeight != pNewSurfaceHeight)) {
                this.queueNativeTouchCancel("surfaceChanged");
            }
        }

        // Each call gets a new generation; queued rebinds from earlier calls see a mismatch and
        // return without touching native code.
        final int generation = ++this.mSurfaceGeneration;
        
        // getWidth and getHeight can still be 0 before layout; in that case the Surface size is
        // used as the view size.
        final int viewWidth = this.getWidth() > 0 ? this.getWidth() : pNewSurfaceWidth;
        final int viewHeight = this.getHeight() > 0 ? this.getHeight() : pNewSurfaceHeight;

        this.mSurfaceWidth = pNewSurfaceWidth;
        this.mSurfaceHeight = pNewSurfaceHeight;
        this.mSurfaceAvailable = true;

        // Re-requesting the buffer size here marks the surface not ready again when the delivered
        // size differs from the request, which sends the thread back into its wait-and-retry path.
        final Point bufferSize = this.calculateSurfaceBufferSize(viewWidth, viewHeight);
        this.updateSurfaceBufferSize(viewWidth, viewHeight, bufferSize.x, bufferSize.y);

        // Unlike onSizeChanged, this sets the renderer's buffer size to the actual Surface size
        // delivered by the system.
        if (this.mCocos2dxRenderer != null) {
            this.mCocos2dxRenderer.setScreenWidthAndHeight(viewWidth, viewHeight);
            this.mCocos2dxRenderer.setScreenBufferWidthAndHeight(pNewSurfaceWidth, pNewSurfaceHeight);
        }

        // The first start is delayed by 300 ms on the UI thread. The delayed runnable re-checks
        // every condition because, in between, the surface may have been destroyed, the view
        // paused or a thread started.
        if (this.mRenderThread == null && this.mCocos2dxRenderer != null) {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Cocos2dxBgfxView.this.mDestroyed
                            || Cocos2dxBgfxView.this.mRenderThread != null
                            || Cocos2dxBgfxView.this.mPaused
                            || !Cocos2dxBgfxView.this.mSurfaceAvailable
                            || Cocos2dxBgfxView.this.mCocos2dxRenderer == null) {
                        return;
                    }
                    Cocos2dxBgfxView.this.startRenderThread();
                }
            }, 300);
        } else if (renderThread != null) {
            // Before native init, the thread's own loop performs the first bind. Once native code
            // is initialised, an explicit rebind is queued and guarded by this call's generation,
            // so only the latest surfaceChanged takes effect.
            if (this.mNativeInitialized) {
                renderThread.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (Cocos2dxBgfxView.this.mSurfaceGeneration != generation) {
                            return;
                        }
                        renderThread.tryNativeSurfaceUpdateWithCurrentSurface("queued");
                    }
                });
            }
            // The interrupt cuts the frame sleep or the 100 ms retry sleep short so the queued
            // work runs promptly.
            renderThread.interrupt();
        }
    }
    
    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        if (this.mDestroyed) {
            return;
        }
        // Bumping the generation and clearing the state first makes any in-flight
        // tryNativeSurfaceUpdateWithCurrentSurface fail its generation checks.
        ++this.mSurfaceGeneration;
        this.clearSurfaceState();

        RenderThread renderThread = this.mRenderThread;
        if (renderThread != null) {
            // Without native init there is nothing to release; the interrupt only wakes the thread
            // so it sees that the surface is gone.
            if (!this.mNativeInitialized) {
                renderThread.interrupt();
                return;
            }

            // The UI thread blocks until the render thread has run
            // nativeOnSurfaceDestroyed(false), because the Surface may no longer be used after
            // this callback returns. The latch is counted down in finally so that an exception
            // still ends the wait.
            final CountDownLatch released = new CountDownLatch(1);
            renderThread.queueEvent(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Cocos2dxBgfxView.this.mNativeInitialized) {
                            Cocos2dxBgfxView.nativeOnSurfaceDestroyed(false);
                        }
                    } finally {
                        released.countDown();
                    }
                }
            });
            renderThread.interrupt();
            try {
                // After 500 ms the wait gives up with a warning and the callback returns anyway.
                if (!released.await(SURFACE_DESTROY_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    Log.w(TAG, "surfaceDestroyed: RenderThread did not acknowledge in "
                            + SURFACE_DESTROY_TIMEOUT_MS + "ms");
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag on the UI thread instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final float viewWidth = this.getWidth();
        final float viewHeight = this.getHeight();
        // While paused or before the surface is ready, touches are consumed but dropped, so the
        // view still claims the gesture.
        if (this.mCocos2dxRenderer == null || this.mPaused || !this.mSurfaceReady
                || this.mSurfaceWidth <= 0 || this.mSurfaceHeight <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            return true;
        }
        // Coordinates are scaled from view pixels to buffer pixels. For example, a 1080-wide view
        // with a 540-wide surface gives xScale 0.5, so a touch at x=800 is sent as 400.
        final float xScale = this.mSurfaceWidth > 0 && viewWidth > 0
                ? (float) this.mSurfaceWidth / viewWidth : 1.0f;
        final float yScale = this.mSurfaceHeight > 0 && viewHeight > 0
                ? (float) this.mSurfaceHeight / viewHeight : 1.0f;
        
        int pointerNumber = event.getPointerCount();
        // The MOVE and CANCEL runnables capture these arrays, which is why fresh ones are
        // allocated for each event.
        final int ids[] = new int[pointerNumber];
        final float xs[] = new float[pointerNumber];
        final float ys[] = new float[pointerNumber];
        
        for (int i = 0; i < pointerNumber; i++) {
            ids[i] = event.getPointerId(i);
            xs[i] = event.getX(i) * xScale;
            ys[i] = event.getY(i) * yScale;
        }
        
        // Masking drops the pointer index bits, so POINTER_DOWN and POINTER_UP from any finger
        // reach their cases.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // ACTION_DOWN and ACTION_UP always concern the single remaining pointer, at index 0.
            final int idDown = event.getPointerId(0);
            final float xDown = xs[0];
            final float yDown = ys[0];
            
            // Each handler runs later on the render thread through queueTouchEvent, which checks
            // pause and readiness again when it runs.
            queueTouchEvent(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxBgfxView.this.mCocos2dxRenderer.handleActionDown(idDown, xDown, yDown);
                }
            });
            break;

        case MotionEvent.ACTION_MOVE:
            queueTouchEvent(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxBgfxView.this.mCocos2dxRenderer.handleActionMove(ids, xs, ys);
                }
            });
            break;

        case MotionEvent.ACTION_UP:
            final int idUp = event.getPointerId(0);
            final float xUp = xs[0];
            final float yUp = ys[0];
            queueTouchEvent(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxBgfxView.this.mCocos2dxRenderer.handleActionUp(idUp, xUp, yUp);
                }
            });
            break;

        case MotionEvent.ACTION_CANCEL:
            queueTouchEvent(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxBgfxView.this.mCocos2dxRenderer.handleActionCancel(ids, xs, ys);
                }
            });
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            // The pointer index sits in the bits above ACTION_POINTER_INDEX_SHIFT; for example, a
            // second finger going down yields index 1, and its coordinates are scaled like the
            // array values.
            final int indexPointerDown = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int idPointerDown = event.getPointerId(indexPointerDown);
            final float xPointerDown = event.getX(indexPointerDown) * xScale;
            final float yPointerDown = event.getY(indexPointerDown) * yScale;
            queueTouchEvent(new Runnable() {
                @Override
                    public void run() {
                    Cocos2dxBgfxView.this.mCocos2dxRenderer.handleActionDown(idPointerDown, xPointerDown, yPointerDown);
                }
            });
            break;

        case MotionEvent.ACTION_POINTER_UP:
            final int indexPointUp = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int idPointerUp = event.getPointerId(indexPointUp);
            final float xPointerUp = event.getX(indexPointUp) * xScale;
            final float yPointerUp = event.getY(indexPointUp) * yScale;
            queueTouchEvent(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxBgfxView.this.mCocos2dxRenderer.handleActionUp(idPointerUp, xPointerUp, yPointerUp);
                }
            });
                break;
        default:
            break;
        }
        
        return true;
    }
    
    @Override
    public Cocos2dxEditText getCocos2dxEditText() {
        return this.mCocos2dxEditText;
    }
    
    @Override
    public void insertText(final String pText) {
        // Text and key events go through plain queueEvent, so, unlike touches, they are not
        // checked again against pause or surface readiness when they run.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxBgfxView.this.mCocos2dxRenderer.handleInsertText(pText);
            }
        });
    }
    
    @Override
    public void deleteBackward() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxBgfxView.this.mCocos2dxRenderer.handleDeleteBackward();
            }
        });
    }
    
    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
        // Only BACK and MENU are consumed and forwarded to the renderer; other keys get the
        // default handling.
        switch (pKeyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_MENU:
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxBgfxView.this.mCocos2dxRenderer.handleKeyDown(pKeyCode);
                }
            });
            return true;
        default:
            return super.onKeyDown(pKeyCode, pKeyEvent);
        }
    }
    
    public void onDestroy() {
        // mDestroyed is raised first, so every callback and queued runnable that checks it becomes
        // a no-op while the thread is being stopped.
        this.mDestroyed = true;
        // Blocks for up to 5 seconds; the thread's exit path calls nativeOnSurfaceDestroyed(true).
        this.stopRenderThread();

        synchronized (this.mRenderThreadLock) {
            this.mPendingEvents.clear();
        }
        this.clearSurfaceState();

        // The static handler and instance are cleared only if this view is still the current one,
        // so destroying an older view does not disable a newer one.
        if (sInstance == this && sHandler != null) {
            sHandler.removeCallbacksAndMessages(null);
            sHandler = null;
        }
        if (sInstance == this) {
            sInstance = null;
        }
    }

    /**
     * Resets every size and flag that describes the current surface. Bumping the generation
     * counter is left to the callers.
     */
    private void clearSurfaceState() {
        this.mSurfaceAvailable = false;
        this.mSurfaceReady = false;
        this.mSurfaceWidth = 0;
        this.mSurfaceHeight = 0;
        this.mRequestedSurfaceWidth = 0;
        this.mRequestedSurfaceHeight = 0;
        this.mSurfaceFixedSize = false;
    }

    private void queueNativeTouchCancel(final String reason) {
        final RenderThread renderThread = this.mRenderThread;
        // A cancel is queued only once native code exists on a live thread. The runnable checks
        // again because the state can change before it runs.
        if (this.mDestroyed || renderThread == null || !this.mNativeInitialized) {
            return;
        }

        renderThread.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (Cocos2dxBgfxView.this.mDestroyed || !Cocos2dxBgfxView.this.mNativeInitialized) {
                    return;
                }
                Cocos2dxBgfxView.nativeCancelAllTouches();
            }
        });
        // In the loop's not-ready branch, events are drained on every pass once native code is
        // initialised, so the cancel runs even while the surface is being rebound.
        renderThread.interrupt();
    }

    private void updateSurfaceBufferSize(final int viewWidth, final int viewHeight,
                                         final int bufferWidth, final int bufferHeight) {
        // Any non-positive size leaves both the holder and the recorded request untouched.
        if (viewWidth <= 0 || viewHeight <= 0 || bufferWidth <= 0 || bufferHeight <= 0) {
            return;
        }

        // The holder is changed only on a transition. A fixed size is set when the buffer differs
        // from the view and either no fixed size was active or the request moved; layout sizing is
        // restored when they match and either a fixed size was active or the request moved. For
        // example, a 1080x2340 view with a 540x1170 buffer, starting from layout sizing, sets a
        // fixed size, and a repeat call with the same values does nothing.
        final boolean hasExactSurface = bufferWidth == viewWidth && bufferHeight == viewHeight;
        final boolean requestChanged = this.mRequestedSurfaceWidth != bufferWidth
                || this.mRequestedSurfaceHeight != bufferHeight;
        final boolean setFixedSize = !hasExactSurface
                && (!this.mSurfaceFixedSize || requestChanged);
        final boolean clearFixedSize = hasExactSurface
                && (this.mSurfaceFixedSize || requestChanged);

        this.mRequestedSurfaceWidth = bufferWidth;
        this.mRequestedSurfaceHeight = bufferHeight;
        this.mSurfaceFixedSize = !hasExactSurface;

        // If a surface exists whose size differs from the new request, it is marked not ready, so
        // rendering stops until a matching surface arrives and the thread rebinds it.
        if (this.mSurfaceAvailable
                && (this.mSurfaceWidth != bufferWidth || this.mSurfaceHeight != bufferHeight)) {
            final boolean wasReady = this.mSurfaceReady;
            this.mSurfaceReady = false;
            if (wasReady) {
                this.queueNativeTouchCancel("bufferResizeRequest");
            }
            if (this.mRenderThread != null) {
                this.mRenderThread.interrupt();
            }
        }

        // Changing the holder's size makes the system deliver a later surfaceChanged carrying the
        // new buffer size.
        if (clearFixedSize) {
            this.getHolder().setSizeFromLayout();
        } else if (setFixedSize) {
            this.getHolder().setFixedSize(bufferWidth, bufferHeight);
        }
    }
    
    // ===========================================================
    // Methods
    // ===========================================================
    public static void openIMEKeyboard() {
        // The static fields are read once into locals. The current content text is fetched from
        // the renderer on the calling thread and carried in the message.
        final Cocos2dxBgfxView instance = sInstance;
        if (instance == null || instance.mDestroyed || instance.mCocos2dxRenderer == null
                || sHandler == null) {
            return;
        }
        final Message msg = new Message();
        msg.what = HANDLER_OPEN_IME_KEYBOARD;
        msg.obj = instance.mCocos2dxRenderer.getContentText();
        // Posting to the main looper lets this be called from the render thread or native code
        // while the edit text is touched only on the UI thread.
        sHandler.sendMessage(msg);
    }
    
    public static void closeIMEKeyboard() {
        final Cocos2dxBgfxView instance = sInstance;
        if (instance == null || instance.mDestroyed || sHandler == null) {
            return;
        }
        final Message msg = new Message();
        msg.what = HANDLER_CLOSE_IME_KEYBOARD;
        sHandler.sendMessage(msg);
    }
    
    private void initView() {
        // Registering this view as the holder callback routes surfaceChanged and surfaceDestroyed
        // here.
        this.getHolder().setFormat(PixelFormat.RGB_565);
        this.getHolder().addCallback(this);
        this.setFocusableInTouchMode(true);
        
        // Each new view replaces sInstance, the text input wrapper and sHandler, so the static
        // entry points follow the newest view.
        Cocos2dxBgfxView.sInstance = this;
        Cocos2dxBgfxView.sCocos2dxTextInputWraper = new Cocos2dxTextInputWraper(this);
        Cocos2dxBgfxView.sHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                switch(msg.what) {
                case HANDLER_OPEN_IME_KEYBOARD:
                    // The keyboard is shown only if the edit text actually takes focus.
                    if (Cocos2dxBgfxView.this.mCocos2dxEditText != null
                            && Cocos2dxBgfxView.this.mCocos2dxEditText.requestFocus()) {
                        // The text watcher is removed while the field is refilled with the game's
                        // current text, so the refill is not reported back as user input.
                        // setOriginText records the baseline before the watcher is reattached.
                        Cocos2dxBgfxView.this.mCocos2dxEditText.removeTextChangedListener(sCocos2dxTextInputWraper);
                        Cocos2dxBgfxView.this.mCocos2dxEditText.setText("");
                        final String text = (String)msg.obj;
                        Cocos2dxBgfxView.this.mCocos2dxEditText.append(text);
                        Cocos2dxBgfxView.sCocos2dxTextInputWraper.setOriginText(text);
                        Cocos2dxBgfxView.this.mCocos2dxEditText.addTextChangedListener(sCocos2dxTextInputWraper);
                    
                        final InputMethodManager imm = (InputMethodManager) Cocos2dxBgfxView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(Cocos2dxBgfxView.this.mCocos2dxEditText, 0);
                    }
                    
                    break;

                // Closing detaches the watcher, hides the keyboard for the edit text's window and
                // gives focus back to the game view.
                case HANDLER_CLOSE_IME_KEYBOARD:
                    if (Cocos2dxBgfxView.this.mCocos2dxEditText != null) {
                        Cocos2dxBgfxView.this.mCocos2dxEditText.removeTextChangedListener(sCocos2dxTextInputWraper);
                        final InputMethodManager imm = (InputMethodManager)Cocos2dxBgfxView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(Cocos2dxBgfxView.this.mCocos2dxEditText.getWindowToken(), 0);
                        Cocos2dxBgfxView.this.requestFocus();
                    }
                    
                    break;
                }
            }
        };
    }
    
    private void startRenderThread() {
        synchronized (mRenderThreadLock) {
            // Prevents starting a second thread, or starting one after destroy, when onResume and
            // the delayed start in surfaceChanged race.
            if (this.mDestroyed || this.mRenderThread != null) return;

            this.mRenderThread = new RenderThread();

            // 큐에 쌓인 이벤트들을 RenderThread로 전달
            Runnable event;
            // Pending events move into the new thread's queue in arrival order before start. This
            // happens under the lock, so queueEvent cannot slip an event in ahead of them.
            while ((event = this.mPendingEvents.poll()) != null) {
                this.mRenderThread.queueEvent(event);
            }

            this.mRenderThread.start();
        }
    }
    private void stopRenderThread() {
        final RenderThread thread;
        // Only the reference is read under the lock. The join happens outside it, so queueEvent
        // callers are not blocked for up to 5 seconds.
        synchronized (mRenderThreadLock) {
            if (this.mRenderThread == null) {
                return;
            }
            thread = this.mRenderThread;
        }
        thread.requestStop();
        try {
            thread.join(5000);
        } catch (InterruptedException e) {
            Log.e(TAG, "RenderThread join interrupted", e);
        }
        final boolean stillAlive = thread.isAlive();
        if (stillAlive) {
            Log.e(TAG, "RenderThread did not stop within timeout");
        }
        synchronized (mRenderThreadLock) {
            // The field is cleared only if the thread really ended. A thread that is still alive
            // stays referenced, which also keeps startRenderThread from starting a second one.
            if (this.mRenderThread == thread && !stillAlive) {
                this.mRenderThread = null;
            }
            // Events still waiting for a thread are discarded when stopping.
            this.mPendingEvents.clear();
        }
    }
    
    public void queueEvent(Runnable r) {
        if (r == null) return;
        synchronized (mRenderThreadLock) {
            // After destroy, events are silently dropped.
            if (this.mDestroyed) {
                return;
            }
            final RenderThread thread = this.mRenderThread;
            // With a live thread, the event is queued and the thread interrupted so it leaves any
            // sleep. Otherwise the event waits in mPendingEvents until startRenderThread moves it.
            if (thread != null) {
                thread.queueEvent(r);
                thread.interrupt();
            } else {
                // RenderThread가 아직 시작 안 됨 — 큐에 보관
                this.mPendingEvents.offer(r);
            }
        }
    }
    
    private void queueTouchEvent(final Runnable event) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Pause and readiness are checked again on the render thread, because a touch
                // accepted on the UI thread may run after the surface was dropped.
                if (Cocos2dxBgfxView.this.mCocos2dxRenderer != null
                        && !Cocos2dxBgfxView.this.mPaused
                        && Cocos2dxBgfxView.this.mSurfaceReady) {
                    event.run();
                }
            }
        });
    }
    
    public boolean isFullScreenStyleDevice() {
        WindowManager windowManager = (WindowManager) Cocos2dxBgfxView.sContext.getSystemService(Context.WINDOW_SERVICE);
        
        Display display = windowManager.getDefaultDisplay();
        display.getRealSize(new Point());

        Point outPoint = new Point();
        // The decision uses the display's application area size.
        display.getSize(outPoint);
        
        Window window = ((Activity) sContext).getWindow();

        Rect frameRect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(frameRect);

        float width = outPoint.x;
        float height = outPoint.y;
        int currentSdkVersion = Build.VERSION.SDK_INT;
        
        // The ratio is height over width, so only a portrait-shaped size can pass. For example,
        // 1080x2160 gives 2.0 and counts as full screen on API 25 or later, while 1080x1920 gives
        // about 1.78 and does not.
        return height / width >= 1.85 && currentSdkVersion > 24;
    }

    public static void queueAccelerometer(final float x, final float y, final float z, final long timestamp) {
        final Cocos2dxBgfxView instance = sInstance;
        if (instance == null || instance.mDestroyed) {
            return;
        }
        // Sensor samples go through the same event queue and are dispatched on the render thread;
        // before the thread starts they are buffered.
        instance.queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxAccelerometer.onSensorChanged(x, y, z, timestamp);
            }
        });
    }

    public static void setScaleMode(int mode) {
        // The mode is persisted with apply(), which writes asynchronously; sContext must already
        // have been set by a constructor.
        SharedPreferences sharedPreference = sContext.getSharedPreferences(SCALE_MODE, Context.MODE_PRIVATE);
        SharedPreferences.Editor putScaleMode = sharedPreference.edit();
        putScaleMode.putInt(SCALE_MODE, mode);
        putScaleMode.apply();
    }
    
    private int getCurrentScaleMode() {
        return Cocos2dxSurfaceScalePolicy.getCurrentScaleMode(sContext, TAG);
    }

    private Point getDeviceScreenSize(final int viewWidth, final int viewHeight) {
        // The fallback is the view size clamped to at least 1x1, so the returned size is never
        // zero.
        final Point fallback = new Point(Math.max(1, viewWidth), Math.max(1, viewHeight));
        if (sContext == null) {
            return fallback;
        }

        // On API 30+ the maximum window size is used, with or without the navigation bar,
        // whichever lies closer to the view size.
        if (Build.VERSION.SDK_INT >= 30) {
            // The helper's array is read as maximum width, maximum height and navigation bar
            // thickness at indexes 0, 1 and 2, and a null result falls back to the view size.
            final int[] maxWindowInfo = Cocos2dxActivity.getMaximumWindowSizeAndNavigationBarThickness(sContext);
            if (maxWindowInfo != null) {
                final Point raw = new Point(maxWindowInfo[0], maxWindowInfo[1]);
                return chooseDeviceScreenSize(viewWidth, viewHeight, raw, maxWindowInfo[2]);
            }
            return fallback;
        }

        final WindowManager windowManager =
                (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return fallback;
        }

        final Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return fallback;
        }

        final Point screenSize = new Point();
        display.getRealSize(screenSize);
        if (screenSize.x <= 0 || screenSize.y <= 0) {
            return fallback;
        }

        // Before API 30 the real display size is used; the stable insets give the
        // navigation bar thickness that may be excluded from it.
        final WindowInsets rootInsets = this.getRootWindowInsets();
        // Root insets exist only while the view is attached; until then, the real display size is
        // returned unchanged.
        if (rootInsets == null) {
            return screenSize;
        }

        final int stableTotalInsets = rootInsets.getStableInsetLeft()
                      + rootInsets.getStableInsetRight();
        final int stableBottomInset = rootInsets.getStableInsetBottom();
        // The larger of the left-plus-right and bottom stable insets is taken as the bar
        // thickness, which covers a side bar as well as a bottom bar.
        final int caskStableNavBar = Math.max(stableTotalInsets, stableBottomInset);
        return chooseDeviceScreenSize(viewWidth, viewHeight, screenSize, caskStableNavBar);
    }

    private static Point chooseDeviceScreenSize(final int viewWidth, final int viewHeight,
                                                final Point hardware, final int caskStableNavBar) {
        // With no bar thickness or no view size there is nothing to compare, so the hardware size
        // is kept.
        if (caskStableNavBar <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return hardware;
        }
        // reticulated is the helper's version of the hardware size with the bar excluded from its
        // long side. Both candidates are scored against the view, the lower score wins, and a tie
        // keeps the hardware size.
        final Point reticulated =
            Cocos2dxActivity.excludeNavigationBarFromLongSide(hardware, caskStableNavBar);

        final int scoreHardware =
            calculateDeviceScreenSizeScore(viewWidth, viewHeight, hardware);
        final int scoreReticulated =
            calculateDeviceScreenSizeScore(viewWidth, viewHeight, reticulated);

        return scoreReticulated < scoreHardware ? reticulated : hardware;
    }

    private static int calculateDeviceScreenSizeScore(int viewWidth, int viewHeight, final Point point) {

        // Compare orientation-independent long/short axes using the candidate point.
        int xLong = Math.max(viewWidth, viewHeight);
        int yShort = Math.min(viewWidth, viewHeight);
        int zLong = Math.max(point.x, point.y);
        int wShort = Math.min(point.x, point.y);
        // Long-side error weighs four times the short-side error. For example, a 1080x2200 view
        // against hardware 1080x2400 scores 4*200+0=800, while 1080x2274 (a 126 bar removed)
        // scores 4*74=296, so the reduced size is chosen.
        return 4 * Math.abs(zLong - xLong) + Math.abs(wShort - yShort);
    }

    /**
     * Tells whether switching to candidateMode would need a larger surface or game frame than the
     * current ones; with no view it reports false.
     */
    public static boolean isScaleModeRestartRequired(final int candidateMode) {
        final Cocos2dxBgfxView instance = sInstance;
        if (instance == null) {
            return false;
        }

        final int viewWidth = instance.getWidth();
        final int viewHeight = instance.getHeight();
        final Point candidateBufferSize = Cocos2dxSurfaceScalePolicy.calculateSurfaceBufferSize(
                viewWidth, viewHeight, candidateMode);

        // The recorded surface size is preferred, and the holder's frame size is used when none is
        // recorded.
        final Rect surfaceFrame = instance.getHolder().getSurfaceFrame();
        final int currentBufferWidth = instance.mSurfaceWidth > 0
                ? instance.mSurfaceWidth : surfaceFrame.width();
        final int currentBufferHeight = instance.mSurfaceHeight > 0
                ? instance.mSurfaceHeight : surfaceFrame.height();

        final int candidateShort = Math.min(candidateBufferSize.x, candidateBufferSize.y);
        final int currentShort = Math.min(currentBufferWidth, currentBufferHeight);
        final int candidateLong = Math.max(candidateBufferSize.x, candidateBufferSize.y);
        final int currentLong = Math.max(currentBufferWidth, currentBufferHeight);

        // Growth on either axis demands a restart. For example, a current buffer of 540x1170 and a
        // candidate of 720x1560 return true, while a candidate no larger on both axes falls
        // through.
        if (candidateShort > currentShort || candidateLong > currentLong) {
            return true;
        }

        // A restart is also needed when the candidate mode asks for a larger game frame
        // source short side than the one used by the first native init.
        final int initialShort = sInitialGameFrameSourceShortSide;
        // Without a successful native init there is no baseline, so the game frame check is
        // skipped.
        if (initialShort <= 0) {
            return false;
        }
        final Point deviceScreenSize = instance.getDeviceScreenSize(viewWidth, viewHeight);
        final Point dynamicSurface = Cocos2dxSurfaceScalePolicy.calculateDynamicScreenSurfaceBufferSize(
                deviceScreenSize.x,
                deviceScreenSize.y,
                candidateMode);
        final int dynamicShort = Math.min(dynamicSurface.x, dynamicSurface.y);
        // Compares the candidate's short side against the baseline fixed at the first init, so a
        // shrink followed by a grow back within that size needs no restart.
        if (dynamicShort > initialShort) {
            return true;
        }
        return false;
    }

    /**
     * Owns the native calls made from this view: it initialises or rebinds the Surface, drains
     * queued events, renders frames at about 60 fps, and tears down native state when its loop
     * ends.
     */
    public class RenderThread extends Thread {
        /**
         * Cleared only by requestStop; the loop then finishes its current pass and exits.
         */
        private volatile boolean mRunning = true;
        private final LinkedBlockingQueue<Runnable> mEventQueue = new LinkedBlockingQueue<>();
        /**
         * These fields record which requested size the thread is waiting for; a change of
         * generation or of requested size restarts the retry count.
         */
        private int mRequestedSizeWaitGeneration = -1;
        private int mRequestedSizeWaitWidth = 0;
        private int mRequestedSizeWaitHeight = 0;
        private int mRequestedSizeWaitRetryCount = 0;
        /**
         * Counts attempts made before window layout info arrives. It is never reset, so the wait
         * happens at most once per thread.
         */
        private int mFoldInfoWaitRetryCount = 0;

        /**
         * A 16 ms frame budget; after a frame, only remainders of more than 1 ms are slept.
         */
        private static final long TARGET_FRAME_TIME_NS = 16_000_000; // ~60fps
        /**
         * After five attempts with a mismatched size, the actual Surface size is accepted; the
         * same count bounds the wait for fold info.
         */
        private static final int REQUESTED_SIZE_WAIT_RETRY_LIMIT = 5;
        private static final int FOLD_INFO_WAIT_RETRY_LIMIT = 5;
        
        public RenderThread() {
            super("BgfxRenderThread");
        }

        public void queueEvent(Runnable r) {
            this.mEventQueue.offer(r);
        }

        public void requestStop() {
            this.mRunning = false;
            this.interrupt();
        }
        
        @Override
        public void run() {
            // Makes one attempt at startup so the first bind does not wait for a 100 ms retry
            // sleep.
            if (this.mRunning && !mDestroyed && !mPaused) {
                tryNativeSurfaceUpdateWithCurrentSurface("initial");
            }

            while (this.mRunning) {
                long frameStartNs = System.nanoTime();

                // Ready path: run events, render one frame, then sleep to fill the frame budget.
                if (mNativeInitialized && !mPaused && mSurfaceReady) {
                    // 이벤트 처리
                    Runnable event;
                    // Queued events run before rendering so that input and rebinds apply to this
                    // frame; mRunning is checked between events so a stop does not wait for the
                    // whole queue.
                    while (this.mRunning && (event = this.mEventQueue.poll()) != null) {
                        event.run();
                    }
                    
                    // 렌더링 (Native 호출 전에 상태 재확인)
                    if (this.mRunning && !mPaused && mSurfaceReady) {
                        nativeRender();
                    }
                    
                    // 타이밍 기반 슬립
                    long elapsed = System.nanoTime() - frameStartNs;
                    long sleepNs = TARGET_FRAME_TIME_NS - elapsed;
                    if (sleepNs > 1_000_000) { // 1ms 이상 남았으면 대기
                        try {
                            // For example, a frame that took 6 ms leaves 10 ms, so the thread
                            // sleeps 10 ms; an interrupt wakes it early and the loop simply
                            // continues.
                            Thread.sleep(sleepNs / 1_000_000);
                        } catch (InterruptedException e) {
                            // onSizeChanged / surfaceChanged가 interrupt()로 즉시 깨우는 경우
                        }
                    }
                } else {
                    // Not-ready path: once native code exists, events still run here, which is how
                    // queued rebinds, touch cancels and the surface release are processed while
                    // mSurfaceReady is false.
                    if (mNativeInitialized) {
                        Runnable event;
                        while (this.mRunning && (event = this.mEventQueue.poll()) != null) {
                            event.run();
                        }
                    }

                    if (!this.mRunning) {
                        continue;
                    }

                    // Retries init or rebind while a surface exists but is not yet bound.
                    if (!mPaused && mSurfaceAvailable
                            && (!mNativeInitialized || !mSurfaceReady)) {
                        tryNativeSurfaceUpdateWithCurrentSurface("retry");
                    }
                    // 조건이 안 맞으면 100ms 대기
                    if (!mNativeInitialized || mPaused || !mSurfaceReady) {
                        // This sleep is skipped when the retry just succeeded, so rendering starts
                        // on the next pass.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // surfaceChanged 등에서 즉시 깨우기 위한 interrupt
                        }
                    }
                }
            }

            // On exit, native state is torn down with releaseContext true and the flag is cleared,
            // so a later thread initialises afresh.
            if (mNativeInitialized) {
                nativeOnSurfaceDestroyed(true);
                mNativeInitialized = false;
            }
        }

        /**
         * Returns true only when native code has been bound to the current Surface for the
         * generation read on entry.
         */
        private boolean tryNativeSurfaceUpdateWithCurrentSurface(final String reason) {
            if (mDestroyed || !this.mRunning) {
                return false;
            }

            // The generation is read first, and later checks compare against it, so a
            // surfaceChanged or surfaceDestroyed during the call aborts it.
            final int generation = mSurfaceGeneration;
            final Surface surface = getHolder().getSurface();
            // Each view and buffer size falls back to the other when it is zero.
            final int viewWidth = getWidth() > 0 ? getWidth() : mSurfaceWidth;
            final int viewHeight = getHeight() > 0 ? getHeight() : mSurfaceHeight;
            final int bufferWidth = mSurfaceWidth > 0 ? mSurfaceWidth : viewWidth;
            final int bufferHeight = mSurfaceHeight > 0 ? mSurfaceHeight : viewHeight;

            // Pending means the holder was asked for a size the Surface has not reached yet.
            boolean requestedSizePending = mRequestedSurfaceWidth > 0
                    && mRequestedSurfaceHeight > 0
                    && (mSurfaceWidth != mRequestedSurfaceWidth
                    || mSurfaceHeight != mRequestedSurfaceHeight);
            if (requestedSizePending) {
                if (mRequestedSizeWaitGeneration != generation
                        || mRequestedSizeWaitWidth != mRequestedSurfaceWidth
                        || mRequestedSizeWaitHeight != mRequestedSurfaceHeight) {
                    mRequestedSizeWaitGeneration = generation;
                    mRequestedSizeWaitWidth = mRequestedSurfaceWidth;
                    mRequestedSizeWaitHeight = mRequestedSurfaceHeight;
                    mRequestedSizeWaitRetryCount = 0;
                }
                // For the same generation and request, the first four calls return false. On the
                // fifth, the warning is logged once and the actual size is used, and later calls
                // keep using it without logging.
                mRequestedSizeWaitRetryCount++;
                if (mRequestedSizeWaitRetryCount < REQUESTED_SIZE_WAIT_RETRY_LIMIT) {
                    return false;
                }
                if (mRequestedSizeWaitRetryCount == REQUESTED_SIZE_WAIT_RETRY_LIMIT) {
                    Log.w(TAG, "Use actual Surface size after waiting requested buffer: reason="
                            + reason + " generation=" + generation
                            + " buffer=" + bufferWidth + "x" + bufferHeight
                            + " requested=" + mRequestedSurfaceWidth
                            + "x" + mRequestedSurfaceHeight);
                }
                requestedSizePending = false;
            } else {
                // A matching surface resets the wait, so a future mismatch gets its full retry
                // budget.
                mRequestedSizeWaitGeneration = -1;
                mRequestedSizeWaitWidth = 0;
                mRequestedSizeWaitHeight = 0;
                mRequestedSizeWaitRetryCount = 0;
            }

            // surface.isValid rejects a Surface that was released between the callback and this
            // call.
            if (!mSurfaceAvailable || mSurfaceGeneration != generation || requestedSizePending
                    || viewWidth <= 0 || viewHeight <= 0
                    || bufferWidth <= 0 || bufferHeight <= 0
                    || surface == null || !surface.isValid()) {
                return false;
            }

            if (!mNativeInitialized) {
                // Before the first init, the first four attempts that reach this point are
                // deferred while the activity has no window layout info; from the fifth on, init
                // proceeds without it.
                if (!Cocos2dxActivity.isWindowLayoutInfoReceived()) {
                    mFoldInfoWaitRetryCount++;
                    if (mFoldInfoWaitRetryCount < FOLD_INFO_WAIT_RETRY_LIMIT) {
                        return false;
                    }
                    if (mFoldInfoWaitRetryCount == FOLD_INFO_WAIT_RETRY_LIMIT) {
                        Log.w(TAG, "Proceed without fold info after waiting: reason=" + reason);
                    }
                }
            }

            // 현재 시점 View/Surface 크기를 다시 렌더러에 반영한다.
            if (mCocos2dxRenderer != null) {
                mCocos2dxRenderer.setScreenWidthAndHeight(viewWidth, viewHeight);
                mCocos2dxRenderer.setScreenBufferWidthAndHeight(bufferWidth, bufferHeight);
            }

            // Computing the game frame size queries the window, so the generation is checked again
            // before native code is called.
            final Point gameFrameSourceSize = calculateGameFrameSourceSize(viewWidth, viewHeight);

            if (mSurfaceGeneration != generation || !mSurfaceAvailable) {
                return false;
            }

            boolean success;
            // Init passes getFoldAxisForGameFrame, while rebinds pass getFoldAxis.
            if (!mNativeInitialized) {
                success = nativeInitWithSurface(
                        viewWidth,
                        viewHeight,
                        bufferWidth,
                        bufferHeight,
                        gameFrameSourceSize.x,
                        gameFrameSourceSize.y,
                        Cocos2dxActivity.getFoldAxisForGameFrame(),
                        surface);
                if (success) {
                    // The baseline is recorded only at the first successful init across all views,
                    // and isScaleModeRestartRequired compares against it.
                    if (sInitialGameFrameSourceShortSide <= 0) {
                        sInitialGameFrameSourceShortSide = Math.min(
                                gameFrameSourceSize.x, gameFrameSourceSize.y);
                    }
                    mNativeInitialized = true;
                }
            } else {
                success = nativeOnSurfaceRecreated(viewWidth, viewHeight,
                        bufferWidth, bufferHeight,
                        gameFrameSourceSize.x, gameFrameSourceSize.y,
                        Cocos2dxActivity.getFoldAxis(),
                        surface);
            }

            // On failure, mSurfaceReady stays false and the loop retries on a later pass.
            if (!success) {
                Log.w(TAG, "Native surface update failed: reason=" + reason
                        + " generation=" + generation
                        + " view=" + viewWidth + "x" + viewHeight
                        + " buffer=" + bufferWidth + "x" + bufferHeight);
                return false;
            }

            // A surface change during the native call leaves mSurfaceReady false, so the next pass
            // rebinds the newer surface.
            if (mSurfaceGeneration != generation || !mSurfaceAvailable) {
                return false;
            }
            mSurfaceReady = true;
            return true;
        }
    }
}
