/*
 * Runs scheduled mediator work selected by taskType. Types 2 and 3 refresh ad info from server or
 * SDK cache settings, then post types 4 and 5, which check the matching cache 10 seconds later
 * through the mediator's handler. Type 0 handles RTB cache expiry and type 1 forces a GetInfo
 * update.
 */
package jp.tjkapp.adfurikunsdk.moviereward

class MediatorTimerTask(@JvmField val mediator: BaseMediatorCommon, @JvmField val taskType: Int) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> {
                // キャッシュ期限切れイベントが発生したのでRTBキャッシュクリアをする
                mediator.addRefreshReason(BaseMediatorCommon.RefreshReason.RTB_EXPIRED)
                mediator.rtbCache?.let {
                    it.onExpired.invoke()
                    mediator.clearWeightedWFImpression()
                    mediator.clearRTBCache()
                }
            }
            1 -> {
                mediator.getInfo?.let {
                    it.forceUpdate()
                }
            }
            2 -> {
                if (!mediator.skipAdInfoUpdate && !mediator.needTaskStop()) {
                    // The ad info passed here may be null, unlike type 3, which skips the update
                    // when no SDK-settings info exists.
                    mediator.updateAdInfo(mediator.getInfo?.getAdInfo(GetInfo.CacheExpirationSettings.SERVER_SETTINGS), withRTB = false, needSendAdInfo = true)
                }

                // Posted whether or not the update ran; nothing is posted when handler is null.
                mediator.handler?.postDelayed(MediatorTimerTask(mediator, 4), 10000)
            }
            3 -> {
                if (!mediator.skipAdInfoUpdate && !mediator.needTaskStop()) {
                    mediator.getInfo?.let {
                        it.getAdInfo(GetInfo.CacheExpirationSettings.SDK_SETTINGS)?.let {
                            mediator.updateAdInfo(it, withRTB = true, needSendAdInfo = true)
                        }
                    }
                }

                mediator.handler?.postDelayed(MediatorTimerTask(mediator, 5), 10000)
            }
            4 -> {
                mediator.checkAdInfoCache(GetInfo.CacheExpirationSettings.SERVER_SETTINGS)
            }
            else -> {
                mediator.checkAdInfoCache(GetInfo.CacheExpirationSettings.SDK_SETTINGS)
            }
        }
    }

}
