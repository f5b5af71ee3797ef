// Stand-in for the Five ad SDK's load listener (not served: ad network): the outcome of an ad's load.
package com.elvovia.ad;

public interface EvriVikLoadListener {
    void onLoad(EvriVikNative ad);

    void onLoadError(EvriVikNative ad, EvriVikErrorCode code);
}
