// Stand-in for the Five ad SDK's native ad event listener (not served: ad network): a loaded ad's events;
// no ad loads here, so none is reported.
package com.elvovia.ad;

public interface EvriVikNativeEventListener {
}
