/*
 * Hit-tests touches against clickable spans in a TextView. A press on a link selects the link's
 * text, and a press or release off any link clears the selection. Other actions, and touches off
 * links, go on to the default link handling.
 */
package com.garnevo.skewer.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomLinkMovementMethod extends LinkMovementMethod {

    public interface CustomOnClickListener {
    }

    @Override
    public final boolean onTouchEvent(final TextView view, final Spannable text, final MotionEvent event) {
        final int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch to layout coordinates by removing padding and adding scroll. For
            // example, x=50 with 10 left padding and 30 scrolled maps to x=70.
            x -= view.getTotalPaddingLeft();
            y -= view.getTotalPaddingTop();

            x += view.getScrollX();
            y += view.getScrollY();

            Layout layout = view.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Start and end are both off, so only spans covering that character are returned; if
            // several overlap, the first in the array is used.
            ClickableSpan[] link = text.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                ClickableSpan span = link[0];

                if (action == MotionEvent.ACTION_UP) {
                    // A release on a link has no handler
                    throw new NullPointerException();
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(text, text.getSpanStart(span), text.getSpanEnd(span));
                }

                return true;
            } else {
                Selection.removeSelection(text);
            }
        }

        return super.onTouchEvent(view, text, event);
    }
}
