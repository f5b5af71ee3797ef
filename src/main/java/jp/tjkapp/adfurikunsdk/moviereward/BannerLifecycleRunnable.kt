/*
 * Applies one lifecycle step to a CytazoBanner when run, so pause, resume, teardown or overlay
 * reordering can be posted to a chosen thread.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.ViewGroup

/** CytazoBanner ライフサイクル系スレッド用 (mode: 0=overlay前面表示, 1=pause, 2=destroy, 3=resume) */
class BannerLifecycleRunnable(
    val banner: CytazoBanner,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Nothing happens unless the banner has an overlay view and an activity is
                // current.
                if (banner.overlayView != null) {
                    CytazoSdk.currentActivity?.let { activity ->
                        CytazoBanner.getOverlayLayout(activity).bringToFront()
                    }
                }
            }
            1 -> {
                banner.bannerBase?.pause()
                banner.bannerView?.pause()
            }
            2 -> {
                // Teardown releases the views first: it destroys the banner view, detaches the
                // overlay from its parent and removes the base. It then clears every held
                // reference, so the banner no longer keeps an activity, layout, listener or
                // adapter alive.
                banner.bannerView?.destroy()
                banner.bannerView = null

                banner.overlayView?.let { view ->
                    (view.parent as? ViewGroup)?.removeView(view)
                }
                banner.overlayView = null

                banner.bannerBase?.remove()

                banner.attachedActivity = null
                banner.attachedLayout = null
                banner.bannerListener = null
                banner.layoutParams = null
                banner.adapter = null
                banner.bannerBase = null
            }
            else -> {
                banner.bannerBase?.resume()
                banner.bannerView?.resume()
            }
        }
    }
}
