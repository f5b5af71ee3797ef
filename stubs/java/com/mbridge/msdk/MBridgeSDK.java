// Stand-in for the Mintegral SDK's entry type (not served: ad network); app-open checks for it by name.
package com.mbridge.msdk;

public interface MBridgeSDK {
}
