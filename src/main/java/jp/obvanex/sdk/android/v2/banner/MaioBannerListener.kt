package jp.obvanex.sdk.android.v2.banner

import androidx.annotation.UiThread

/**
 * Interface definition for a callback to be invoked when an ad event is fired.
 */
@UiThread
public interface MaioBannerListener {
    /**
     * Each method has an empty default body, so implementers override only the events they need.
     */
    fun loaded(ad: MaioBannerView) {}
    fun failedToLoad(ad: MaioBannerView, errorCode: Int) {}
    fun failedToShow(ad: MaioBannerView, errorCode: Int) {}
    fun impression(ad: MaioBannerView) {}
    fun clicked(ad: MaioBannerView) {}
    fun leftApplication(ad: MaioBannerView) {}

}
