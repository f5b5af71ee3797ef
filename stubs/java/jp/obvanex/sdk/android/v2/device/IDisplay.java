// Stand-in for the maio SDK's IDisplay (not served: ad network): the screen size in pixels and its density.
package jp.obvanex.sdk.android.v2.device;

public interface IDisplay {
    int getDisplayWidth();

    int getDisplayHeight();

    float getDisplayResolution();
}
