// Stand-in for the Five ad SDK's config (not served: ad network): its test switch.
package com.elvovia.ad;

public class EvriVikConfig {
    public boolean isTest;
}
