/*
 * Draws a round close button: a black filled disc, a white ring and a white X, all centred in the
 * view. Every size comes from the width passed to the constructor, not from the view's measured
 * size.
 */
package com.solnonia.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CloseButtonView extends View {

    /**
     * Diameter of the button in pixels; half of it is the starting radius.
     */
    private int width;

    public CloseButtonView(Context context, int width) {
        super(context);
        this.width = width;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Example with width 100: the disc is drawn at radius 47.5, the ring at 45 with stroke 9,
        // the X with stroke 15 and arms reaching 18 from the centre.
        int circleRadius = this.width / 2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(paint);

        //draw the circle's background area
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, circleRadius * 0.95F, paint);

        //draw the circle
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The ring radius shrinks by a tenth, using integer division, so its stroke stays inside
        // the disc.
        circleRadius = circleRadius - circleRadius/10;
        int strokeWidth = circleRadius / 5;

        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, circleRadius, paint);

        //draw the cross x
        paint.setStrokeWidth(circleRadius / 3);
        // Each cross arm reaches this far from the centre along both axes.
        float lineDiff = circleRadius * 0.4F;
        canvas.drawLine(viewWidth / 2 - lineDiff, viewHeight / 2 - lineDiff, viewWidth / 2 + lineDiff, viewHeight / 2 + lineDiff, paint);
        canvas.drawLine(viewWidth / 2 - lineDiff, viewHeight / 2 + lineDiff, viewWidth / 2 + lineDiff, viewHeight / 2 - lineDiff, paint);

    }


}
