// Stand-in for Vungle's BannerAdListener (not served: ad network): a banner's callbacks.
package com.vungle.ads;

public interface BannerAdListener extends BaseAdListener {
}
