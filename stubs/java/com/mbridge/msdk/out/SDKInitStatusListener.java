// Stand-in for the Mintegral SDK's SDKInitStatusListener (not served: ad network): the answer to its start.
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String msg);
}
