/*
 * Custom view that draws a left-pointing chevron in code, without image resources. The chevron's
 * size comes from the width given to the constructor, while its position comes from the view's
 * actual bounds.
 */
package com.solnonia.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws a back arrow sized from the width passed in, centred on the view.
 */
public class BackButtonView extends View {

    private int width;

    public BackButtonView(Context context, int width) {
        super(context);
        this.width = width;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // Example: width 100 gives arrowSize 20, a stroke 6 wide after integer division, and a
        // chevron 10 wide and 40 tall.
        int arrowSize = this.width / 5;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#363636"));
        paint.setStrokeWidth(arrowSize / 3);

        //draw the arrow <
        canvas.drawLine(centerX + arrowSize / 2, centerY - arrowSize, centerX - arrowSize / 2, centerY, paint);
        // The two strokes share the tip point (centerX - arrowSize/2, centerY), which forms the <.
        canvas.drawLine(centerX - arrowSize / 2, centerY, centerX + arrowSize / 2, centerY + arrowSize, paint);
    }
}
