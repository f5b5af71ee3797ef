// Stand-in for the ALML library's Base64 helper; flag 2 (no line wrap) as the app passes it, decoding
// through java.util.Base64.
package com.kddi.market.alml.util;

public final class Base64 {
    private Base64() {
    }

    public static byte[] decode(String str, int flags) {
        return java.util.Base64.getMimeDecoder().decode(str);
    }
}
