// Stand-in for the maio SDK's IDisplayProvider (not served: ad network): what gives the screen values.
package jp.obvanex.sdk.android.v2.device;

public interface IDisplayProvider {
    IDisplay getDisplay();
}
