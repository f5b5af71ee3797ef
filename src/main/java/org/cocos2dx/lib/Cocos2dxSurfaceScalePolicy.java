/*
 * Sizes a rendering surface buffer for a screen size under a resolution budget chosen by scale
 * mode, which getCurrentScaleMode reads from shared preferences. getScaleBudget turns the mode
 * into a short-side cap, and ScaleBudget derives a long-side cap at 20:9.
 * calculateSurfaceBufferSize shrinks uniformly to fit, and calculateDynamicScreenSurfaceBufferSize
 * first handles screens longer than 20:9.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Point;

final class Cocos2dxSurfaceScalePolicy {
    static final String SCALE_MODE = "optionScaleMode";

    private static final float MAX_ASPECT_RATIO = 20.0f / 9.0f;
    private static final int SCALE_MODE_PERFORMANCE = 0;
    private static final int SCALE_MODE_STANDARD = 1;
    private static final int SCALE_MODE_BATTERY = 2;

    private static final int RENDER_RESOLUTION_WIDTH_HIGHEST = 1080;
    private static final int RENDER_RESOLUTION_WIDTH_HIGH = 720;
    private static final int RENDER_RESOLUTION_WIDTH_STANDARD = 640;
    private static final int RENDER_RESOLUTION_WIDTH_LOWEST = 540;

    private Cocos2dxSurfaceScalePolicy() {
    }

    /**
     * Past 20:9 the result is a capped 20:9 box, not the screen shape. With mode 1, a 1080x2640
     * screen gives short 720 and long min(1600, 1600), so 720x1600, with orientation taken from
     * width versus height.
     */
    public static Point calculateDynamicScreenSurfaceBufferSize(int width, int height, int scaleMode) {
        if ((width <= 0) || (height <= 0)) {
            return new Point(0, 0);
        }

        ScaleBudget budget = getScaleBudget(scaleMode);
        int shortSide = Math.min(width, height);
        int longSide = Math.max(width, height);

        if (((float) longSide / shortSide) > MAX_ASPECT_RATIO) {
            shortSide = Math.min(shortSide, budget.maxShortSide);
            longSide = Math.min(Math.round(shortSide * MAX_ASPECT_RATIO), budget.maxLongSide);
            if (width >= height) {
                return new Point(longSide, shortSide);
            }
            return new Point(shortSide, longSide);
        } else {
            return calculateSurfaceBufferSize(width, height, scaleMode);
        }
    }

    /**
     * Takes the smallest of up to three factors, never above 1, so the shape is kept and small
     * screens are not enlarged. With mode 1 and 1440x3040, the factors are 0.5, 1600/3040 and the
     * area root 0.513, so the scale is 0.5 and the result is 720x1520.
     */
    public static Point calculateSurfaceBufferSize(int width, int height, int scaleMode) {
        if ((width <= 0) || (height <= 0)) {
            return new Point(0, 0);
        }

        ScaleBudget budget = getScaleBudget(scaleMode);
        float scale = 1.0f;
        int shortSide = Math.min(width, height);
        int longSide = Math.max(width, height);
        long area = (long) width * height;
        long maxArea = (long) budget.maxShortSide * budget.maxLongSide;

        if (shortSide > budget.maxShortSide) {
            scale = Math.min(scale, budget.maxShortSide / (float) shortSide);
        }
        if (longSide > budget.maxLongSide) {
            scale = Math.min(scale, budget.maxLongSide / (float) longSide);
        }
        if (area > maxArea) {
            scale = Math.min(scale, (float) Math.sqrt(maxArea / (double) area));
        }

        // A tiny scale could round a side to zero, so each side stays at least 1.
        int scaledWidth = Math.max(1, Math.round(width * scale));
        int scaledHeight = Math.max(1, Math.round(height * scale));
        return new Point(scaledWidth, scaledHeight);
    }

    /**
     * Returns 0 when context is null or nothing is stored; the preferences file and key share one
     * name.
     */
    public static int getCurrentScaleMode(Context context, String appPackageName) {
        int mode = 0;
        if (context != null) {
            mode = context.getSharedPreferences(SCALE_MODE, Context.MODE_PRIVATE)
                    .getInt(SCALE_MODE, 0);
        }
        return mode;
    }

    /**
     * Modes 0 to 2 pick a preset, a value equal to one of the four widths is used directly, and
     * anything else gets 1080; 640 is reached only when passed directly.
     */
    private static ScaleBudget getScaleBudget(int scaleMode) {
        switch (scaleMode) {
            case SCALE_MODE_PERFORMANCE:
                return new ScaleBudget(RENDER_RESOLUTION_WIDTH_HIGHEST);
            case SCALE_MODE_STANDARD:
                return new ScaleBudget(RENDER_RESOLUTION_WIDTH_HIGH);
            case SCALE_MODE_BATTERY:
                return new ScaleBudget(RENDER_RESOLUTION_WIDTH_LOWEST);
            default:
                if (scaleMode == RENDER_RESOLUTION_WIDTH_LOWEST
                        || scaleMode == RENDER_RESOLUTION_WIDTH_STANDARD
                        || scaleMode == RENDER_RESOLUTION_WIDTH_HIGH
                        || scaleMode == RENDER_RESOLUTION_WIDTH_HIGHEST) {
                    return new ScaleBudget(scaleMode);
                }
                return new ScaleBudget(RENDER_RESOLUTION_WIDTH_HIGHEST);
        }
    }

    public static final class ScaleBudget {
        final int maxShortSide;
        final int maxLongSide;

        /**
         * For 720 the long cap is round(720*20/9)=1600.
         */
        public ScaleBudget(int shortSide) {
            maxShortSide = shortSide;
            maxLongSide = Math.round(shortSide * MAX_ASPECT_RATIO);
        }
    }
}
