package org.cocos2dx.lib;

/**
 * Hands accelerometer readings to the engine on the render thread
 * (see Cocos2dxBgfxView.queueAccelerometer).
 */
public class Cocos2dxAccelerometer {
    public static native void onSensorChanged(final float x, final float y, final float z, final long timestamp);
}
