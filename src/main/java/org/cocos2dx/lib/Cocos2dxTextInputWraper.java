/*
 * Bridges an Android text field to the engine view: afterTextChanged compares the field's new text
 * with the last text the view was given, then replays the difference as deleteBackward and
 * insertText calls. The last text lives in mText, which setOriginText seeds and each diff
 * replaces. beforeTextChanged and onTextChanged do nothing, so each edit is handled once, after it
 * has landed. When the view's own edit text reports a done or null editor action, a newline goes
 * to the engine and the soft keyboard is hidden.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * Turns the edits of the hidden text field into insertText / deleteBackward calls on the view.
 */
public class Cocos2dxTextInputWraper implements TextWatcher, OnEditorActionListener {
    // ===========================================================
    // Fields
    // ===========================================================
    private final Cocos2dxViewInterface mCocos2dxGLSurfaceView;
    /**
     * Last text sent to the view; each diff is computed against it, and null counts as empty.
     */
    private String mText;

    // ===========================================================
    // Constructors
    // ===========================================================
    public Cocos2dxTextInputWraper(final Cocos2dxViewInterface pCocos2dxGLSurfaceView) {
        this.mCocos2dxGLSurfaceView = pCocos2dxGLSurfaceView;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public void setOriginText(final String pOriginText) {
        // Should match the text the engine already shows before any edit, or the first diff
        // deletes or inserts the wrong characters.
        this.mText = pOriginText;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    public void afterTextChanged(final Editable s) {
        final String before = this.mText == null ? "" : this.mText;
        final String after = s.toString();
        // Only the part after the common prefix changed: the rest of the old text is deleted
        // and the new rest inserted.
        int common = 0;
        // Counts the shared prefix: before "abc" and after "abd" give common = 2, so one
        // deleteBackward removes 'c' and insertText("d") follows.
        while (common < before.length() && common < after.length()
                && before.charAt(common) == after.charAt(common)) {
            common++;
        }
        // One deleteBackward per old character past the prefix; deletes come before the insert
        // because both work at the end of the text.
        for (int i = common; i < before.length(); i++) {
            this.mCocos2dxGLSurfaceView.deleteBackward();
        }
        if (common < after.length()) {
            this.mCocos2dxGLSurfaceView.insertText(after.substring(common));
        }
        // Stored only after both calls, so the next edit is diffed against what the view now
        // holds.
        this.mText = after;
    }

    @Override
    public void beforeTextChanged(final CharSequence pCharSequence, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence pCharSequence, final int start, final int before, final int count) {
    }

    @Override
    public boolean onEditorAction(final TextView pTextView, final int pActionID, final KeyEvent pKeyEvent) {
        // The reference comparison limits this to the view's own edit text; any other TextView is
        // ignored.
        if (this.mCocos2dxGLSurfaceView.getCocos2dxEditText() == pTextView
                && (pActionID == EditorInfo.IME_ACTION_DONE || pActionID == EditorInfo.IME_NULL)) {
            // The engine ends the input on a new line.
            this.mCocos2dxGLSurfaceView.insertText("\n");
            final InputMethodManager imm = (InputMethodManager) pTextView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(pTextView.getWindowToken(), 0);
        }
        // Returning false leaves the action to the field's default handling as well.
        return false;
    }
}
