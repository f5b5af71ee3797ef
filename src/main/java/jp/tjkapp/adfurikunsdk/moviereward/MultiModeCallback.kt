/*
 * One (Any?) -> Any callback whose mode sets both the expected target type and how the argument is
 * used. It can store a received string, report a tag load error, test a worker or finish a passive
 * load. The casts throw when the target or the value does not match the mode, so the creator must
 * pair them correctly. Every mode returns Unit except mode 4, which returns a Boolean.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/** 受信文字列の保存・ロードエラー通知・ワーカー判定用コールバック (mode: 0-3=文字列受信, 4=ワーカー判定, その他=ロード成功通知) */
class MultiModeCallback(
    val target: Any,
    val mode: Int
) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        return when (mode) {
            0 -> {
                val ad = target as CytazoAppOpenAd
                ad.receivedValue = value as String
                Unit
            }
            1 -> {
                val view = target as CytazoJSTagView
                val key = value as String
                view.jsTagViewListener?.onAdLoadError(key)
                LogUtil.d("cytazo/JSTagView", "Ad Load Error " + view.tagIdentifier)
                Unit
            }
            2 -> {
                val base = target as CytazoLightAdBase
                base.receivedValue = value as String
                Unit
            }
            3 -> {
                val common = target as BaseMediatorCommon
                common.receivedValue = value as String
                Unit
            }
            4 -> {
                val common = target as MediatorCommon
                val worker = value as AdNetworkWorkerCommon
                // This is true only when the worker is prepared and its adNetworkKey is among the
                // mediator's target keys.
                worker.isPrepared() && common.targetAdNetworkKeys.contains(worker.adNetworkKey)
            }
            else -> {
                val passive = target as MediatorPassive
                val worker = value as AdNetworkWorkerCommon
                val mediator = passive.mMovieMediator
                // The second flag is true only when a movie mediator exists with mLoadMode 2.
                // Pending workers are cleared after the success call.
                passive.onWorkerLoadSuccess(worker, mediator != null && mediator.mLoadMode == 2, false)
                passive.pendingWorkers?.clear()
                Unit
            }
        }
    }
}
