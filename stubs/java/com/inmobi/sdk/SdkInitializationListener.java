// Stand-in for InMobi's SdkInitializationListener (not served: ad network): the end of the SDK's start,
// with the error if it failed.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
