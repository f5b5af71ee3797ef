// Stand-in for the maio SDK's Display (not served: ad network): the screen values DisplayProvider read.
package jp.obvanex.sdk.android.v2.device;

public class Display implements IDisplay {
    private final int displayWidth;
    private final int displayHeight;
    private final float displayResolution;

    public Display(int displayWidth, int displayHeight, float displayResolution) {
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.displayResolution = displayResolution;
    }

    @Override
    public int getDisplayWidth() {
        return displayWidth;
    }

    @Override
    public int getDisplayHeight() {
        return displayHeight;
    }

    @Override
    public float getDisplayResolution() {
        return displayResolution;
    }
}
