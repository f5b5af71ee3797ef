/*
 * Reacts to a carousel item's ad load result: when isAlive is false it reports a load error to the
 * carousel listener, otherwise it only logs the item index and wait-list size.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import kotlin.jvm.internal.Ref

class CarouselLoadCallback(@JvmField val carousel: CytazoCarouselView,
                           @JvmField val loadError: CytazoMovieError,
                           @JvmField val tagRef: Ref.IntRef,
                           @JvmField val appId: String) : (Boolean) -> Unit {

    override fun invoke(isAlive: Boolean) {
        val allAdLoadError = !isAlive

        if (allAdLoadError) {
            // allAdLoadErrorだった場合、carousel内のloadErrorSentをチェックする
            if (!carousel.loadErrorSent) {
                // すべての広告ロード失敗を通知
                LogUtil.d("cytazo/" + CytazoCarousel.CAR_TAG, "onCarouselLoadError")
                carousel.carouselListener?.onCarouselLoadError(loadError)
                // Set even when no listener is attached, so each carousel reports the error at
                // most once unless this flag is cleared elsewhere.
                carousel.loadErrorSent = true
            }
        } else {
            LogUtil.d("cytazo/" + CytazoCarousel.CAR_TAG, ("Item[" + tagRef.element + "]" + "_LoadError appId = " + appId
                    + ", item[" + tagRef.element + "]" + " new ad load"))
            LogUtil.d("cytazo/" + CytazoCarousel.CAR_TAG, "Item[" + tagRef.element + "]" + "_LoadError WaitAdSize = " + carousel.waitList?.size)
        }
    }
}
