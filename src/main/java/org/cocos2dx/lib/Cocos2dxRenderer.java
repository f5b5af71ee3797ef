/*
 * Passes input and pause state from the game view to the engine's static native methods, one call
 * per event, with no buffering or thread switch of its own. It also stores the activity and the
 * surface and buffer sizes that the view reports, though no method here reads them back.
 */
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Hands the game view's sizes, touches, keys, text input and pause state to the engine.
 * The methods are called on the render thread.
 */
public class Cocos2dxRenderer {
    // ===========================================================
    // Fields
    // ===========================================================
    private Activity mActivity;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mScreenBufferWidth;
    private int mScreenBufferHeight;

    // ===========================================================
    // Native Methods
    // ===========================================================
    private static native void nativeTouchesBegin(final int pID, final float pX, final float pY);
    private static native void nativeTouchesEnd(final int pID, final float pX, final float pY);
    /**
     * Move and cancel pass every active pointer at once as parallel arrays, where index i of each
     * array describes the same pointer, so the three arrays must have equal length. Begin and end
     * carry only the single pointer that changed.
     */
    private static native void nativeTouchesMove(final int[] pIDs, final float[] pXs, final float[] pYs);
    private static native void nativeTouchesCancel(final int[] pIDs, final float[] pXs, final float[] pYs);
    /**
     * Returns whether the engine handled the key.
     */
    private static native boolean nativeKeyDown(final int pKeyCode);
    private static native void nativeInsertText(final String pText);
    private static native void nativeDeleteBackward();
    private static native String nativeGetContentText();
    private static native void nativeOnPause();
    private static native void nativeOnResume();

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public void setActivity(final Activity pActivity) {
        this.mActivity = pActivity;
    }

    public void setScreenWidthAndHeight(final int pSurfaceWidth, final int pSurfaceHeight) {
        this.mScreenWidth = pSurfaceWidth;
        this.mScreenHeight = pSurfaceHeight;
    }

    public void setScreenBufferWidthAndHeight(final int pBufferWidth, final int pBufferHeight) {
        this.mScreenBufferWidth = pBufferWidth;
        this.mScreenBufferHeight = pBufferHeight;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public void handleActionDown(final int pID, final float pX, final float pY) {
        // Forwards the pointer id and coordinates unchanged.
        Cocos2dxRenderer.nativeTouchesBegin(pID, pX, pY);
    }

    public void handleActionUp(final int pID, final float pX, final float pY) {
        Cocos2dxRenderer.nativeTouchesEnd(pID, pX, pY);
    }

    public void handleActionCancel(final int[] pIDs, final float[] pXs, final float[] pYs) {
        Cocos2dxRenderer.nativeTouchesCancel(pIDs, pXs, pYs);
    }

    public void handleActionMove(final int[] pIDs, final float[] pXs, final float[] pYs) {
        Cocos2dxRenderer.nativeTouchesMove(pIDs, pXs, pYs);
    }

    public void handleKeyDown(final int pKeyCode) {
        // The engine's handled result is dropped, so callers cannot learn whether the key was
        // used.
        Cocos2dxRenderer.nativeKeyDown(pKeyCode);
    }

    /**
     * Pause and resume each map to a single native call.
     */
    public void handleOnPause() {
        Cocos2dxRenderer.nativeOnPause();
    }

    public void handleOnResume() {
        Cocos2dxRenderer.nativeOnResume();
    }

    /**
     * The text goes to the engine as given, without filtering.
     */
    public void handleInsertText(final String pText) {
        Cocos2dxRenderer.nativeInsertText(pText);
    }

    public void handleDeleteBackward() {
        Cocos2dxRenderer.nativeDeleteBackward();
    }

    /**
     * Returns the engine's current text exactly as native code gives it.
     */
    public String getContentText() {
        return Cocos2dxRenderer.nativeGetContentText();
    }
}
