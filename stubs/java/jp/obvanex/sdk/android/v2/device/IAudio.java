// Stand-in for the maio SDK's IAudio (not served: ad network): one audio output of the device.
package jp.obvanex.sdk.android.v2.device;

public interface IAudio {
    String getValue();

    String audioPortToString();
}
