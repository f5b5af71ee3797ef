// Stand-in for the Five ad SDK's error codes (not served: ad network): why a load failed.
package com.elvovia.ad;

public enum EvriVikErrorCode {
    NO_AD
}
