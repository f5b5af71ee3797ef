/*
 * Supplies a plain EditText for the game's text input; its only added behaviour is that the back
 * key hands focus back to the game view given through setCocos2dxGLSurfaceView.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The hidden text field that takes IME input for the game view.
 */
public class Cocos2dxEditText extends EditText {
    // ===========================================================
    // Fields
    // ===========================================================
    private Cocos2dxViewInterface mCocos2dxGLSurfaceView;

    // ===========================================================
    // Constructors
    // ===========================================================
    public Cocos2dxEditText(final Context context) {
        super(context);
    }

    public Cocos2dxEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public void setCocos2dxGLSurfaceView(final Cocos2dxViewInterface pCocos2dxGLSurfaceView) {
        // Until this is set, or if the value is not an android View, the back key leaves focus
        // where it is.
        this.mCocos2dxGLSurfaceView = pCocos2dxGLSurfaceView;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
        // The superclass handles the key first, but its result is discarded and every key is
        // reported as handled.
        super.onKeyDown(pKeyCode, pKeyEvent);

        // The back key gives the focus back to the game view.
        if (pKeyCode == KeyEvent.KEYCODE_BACK && this.mCocos2dxGLSurfaceView instanceof android.view.View) {
            ((android.view.View) this.mCocos2dxGLSurfaceView).requestFocus();
        }
        return true;
    }
}
