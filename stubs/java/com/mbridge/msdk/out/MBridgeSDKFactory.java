// Stand-in for the Mintegral SDK's MBridgeSDKFactory (not served: ad network): the one SDK object.
package com.mbridge.msdk.out;

import com.mbridge.msdk.system.a_2;

public class MBridgeSDKFactory {
    private static final a_2 sdk = new a_2();

    public static a_2 getMBridgeSDK() {
        return sdk;
    }
}
