// Stand-in for the Mintegral SDK's MBMultiStateEnum (not served: ad network): an on/off setting.
package com.mbridge.msdk.out;

public enum MBMultiStateEnum {
    positive,
    negative
}
