/*
 * Keeps events that failed in the parent tracker and resends them later, waiting longer on each
 * attempt by the square of the retry count. enqueue posts a JSON record with a next_retry_time
 * onto the handler thread and into the log pool. pollDueEvent holds each record back until that
 * time, and sendFailedEvent drives each attempt. Attempts are counted in the FAILED_RETRY_COUNT
 * preference as well as in the parent's counter; the limit checks read that count before
 * incrementRetryCount raises it, and clearRetryState sets it back to 0. When resendMinInterval is
 * zero or less, nothing is queued and flushQueues empties every store.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker

import jp.tjkapp.adfurikunsdk.moviereward.CytazoSdk
import jp.tjkapp.adfurikunsdk.moviereward.FileUtil
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsHandlerUtils
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsUtils
import jp.tjkapp.adfurikunsdk.moviereward.LogUtil

import org.json.JSONObject

/**
 * 失敗時イベントトラッカーのベース
 *
 * [GlossomAdsEventTrackerBase] の基本機能に加え、以下の独自機能を持つ：
 * - リトライ回数に応じたリトライ間隔の制御
 * - 失敗イベントのenqueue（[enqueue]）
 * - 独自のリトライカウンタ（[incrementRetryCount] のオーバーライド）
 * - ネットワーク接続チェックを組み込んだ [sendFailedEvent] のオーバーライド
 */
open class GlossomAdsFailedEventTrackerBase(
    trackerType: GlossomAdsEventTrackerBase.TrackerType, prefName: String, queueName: String, eventHandlerName: String,
    queueLimit: Int, logPoolStockNum: Int,
    retryCount: Int, httpMethod: GlossomAdsLoader.HttpMethod
) : GlossomAdsEventTrackerBase(
        trackerType, prefName, queueName, eventHandlerName,
        queueLimit, logPoolStockNum, retryCount, httpMethod
    ) {
    companion object {
        /**
         * Preference key under mPrefName that holds the failed-send attempt count; it goes back to
         * 0 only through clearRetryState.
         */
        const val FAILED_RETRY_COUNT = "failed_retry_count"
    }

    /** 削除までのリトライ回数。0以下の場合はこの回数による削除を行わない */
    private val maxRetryCount = FileUtil.retryCountForRemove
    /** 再送の最小間隔。0以下の場合は失敗イベントを保持しない */
    private val resendMinInterval = FileUtil.resendMinInterval

    // region 1: 初期化・ライフサイクル

    /** flushQueues: resendMinInterval<=0 なら全キュー・ログプールをクリアし、その後 refreshQueue()/sendNextEvent() を呼ぶ */
    final override fun flushQueues() {
        // With resending disabled, stored failed events would never be sent, so the pool and every
        // queue are emptied; any exception is swallowed so the refresh below still runs.
        if (resendMinInterval <= 0) {
            try {
                logPool?.clear()
                for (queue in rewardQueue) {
                    queue.clear()
                }
                rewardQueue.clear()
            } catch (_: Exception) {
                // Ignore
            }
        }
        // Runs whether or not anything was cleared, so the queue is rebuilt from the pool and
        // sending starts again.
        refreshQueue(logPool)
        sendNextEvent()
    }

    /** リトライカウンタもクリアする */
    final override fun clearRetryState() {
        // Set to 0 before the parent's state is cleared, so the next failed event starts its own
        // count.
        GlossomAdsPreferencesUtil.setInt(
            CytazoSdk.appContext, mPrefName, FAILED_RETRY_COUNT, 0
        )
        super.clearRetryState()
    }

    // endregion

    // region 2: イベント送信エンジン

    /**
     * スレッド安全なenqueue
     *
     * resendMinInterval > 0 の場合、ハンドラ経由でログプールにイベントを追加する。
     */
    fun enqueue(
        eventUrl: String?,
        appId: String?,
        timeout: Int,
        postBody: String?,
        retryCount: Int
    ) {
        // When resending is disabled, the event is dropped without being recorded.
        if (resendMinInterval > 0) {
            // The record is built and added on the handler thread, so changes to the log pool stay
            // on one thread; a JSON error drops only this event.
            mHandler?.post {
                try {
                    val json = JSONObject()
                    json.put("url", eventUrl)
                    json.put("app_id", appId)
                    json.put("body", postBody)
                    json.put("timeout", timeout)
                    json.put("retry_count", retryCount)
                    // The due time is resendMinInterval added to the millisecond clock and stored
                    // as a string, which pollDueEvent parses back; for example, 60000 makes the
                    // event due one minute later.
                    json.put("next_retry_time", (System.currentTimeMillis() + resendMinInterval).toString())
                    logPool?.add(json)
                } catch (_: Exception) {
                    // Ignore
                }
            }
        }
    }

    /**
     * 失敗イベントの送信
     *
     * 親の [sendFailedEvent] をオーバーライドし、以下の差分を加える：
     * - 事前ネットワーク接続チェック
     * - failed_retry_count によるリトライ回数管理
     * - 送信開始時のステート遷移（RUNNING）
     */
    final override fun sendFailedEvent() {
        // When there is no connection, the method does nothing: the counter is not raised and no
        // retry is scheduled.
        if (GlossomAdsUtils.isConnected(CytazoSdk.appContext)) {
            mTrackerStat = TrackerStat.RUNNING
            // This is the count before this attempt; every check below uses it, while
            // incrementRetryCount stores this value plus one.
            val retryCount = GlossomAdsPreferencesUtil.getInt(
                CytazoSdk.appContext, mPrefName,
                FAILED_RETRY_COUNT, 0
            )

            // The event is counted as discarded once, on the attempt where the count equals
            // mRetryLimit, and only if its URL is not blank.
            if (retryCount == mRetryLimit) {
                val postBody = currentEventUrl()
                if (postBody != null && postBody.isNotBlank()) {
                    mDiscardedCount += 1
                }
            }
            val queueSize = currentQueueSize()

            // The count is raised before the limit checks, so even a final attempt is counted;
            // clearRetryState then sets it back to 0.
            incrementRetryCount()

            // The retry count is compared with maxRetryCount. At or above it,
            // the current event is finished as unsuccessful and the retry state is reset.
            if (maxRetryCount > 0 && retryCount >= maxRetryCount) {
                // イベント削除
                mGlossomAdsEventListener?.run {
                    // If the decoded URL is blank, onFinishEvent is skipped, but the retry state
                    // is still cleared below.
                    val decodePostBody = GlossomAdsUtils.decode(currentEventUrl())
                    if (decodePostBody.isNotBlank()) {
                        onFinishEvent(decodePostBody, false, mEventHandlerName)
                    } else {
                        LogUtil.v("cytazo", "send finish event failed. decoded url is null, trash event")
                    }
                }
                // Clearing and returning here means the mRetryLimit branch never sees this event,
                // so onMaxRetryCount is not called when both limits are reached; for example,
                // maxRetryCount 3 with a stored count of 3 ends the event here.
                clearRetryState()
                return
            }

            // ステータスコードの最大リトライ回数で、イベント削除
            if (retryCount >= mRetryLimit) {
                // Unlike the branch above, this one passes the event and both counters to
                // onMaxRetryCount, so the listener can hand the event on.
                mGlossomAdsEventListener?.run {
                    val decodePostBody = GlossomAdsUtils.decode(currentEventUrl())
                    if (decodePostBody.isNotBlank()) {
                        onFinishEvent(decodePostBody, false, mEventHandlerName)
                    } else {
                        LogUtil.v("cytazo", "send finish event failed. decoded url is null")
                    }
                    // retryCount is passed in the listener's retryCount position.
                    onMaxRetryCount(currentEventUrl(), mEventHandlerName, retryCount, currentAppId(), currentFailedRetryCount())
                }
                clearRetryState()
                return
            }

            // Connectivity is checked again just before scheduling; without a connection, no retry
            // is posted.
            if (GlossomAdsUtils.isConnected(CytazoSdk.appContext)) {
                // リトライ回数の二乗に比例して待機
                val sleepTime = retryCount * retryCount * mRetryIntervalSec * 1000
                // For example, retryCount 3 with mRetryIntervalSec 5 gives 3*3*5*1000 = 45000 ms,
                // and retryCount 0 gives no delay.
                LogUtil.v("cytazo", "wait before retry event(${sleepTime / 1000} sec)")

                // The pending runnable is removed first, so repeated calls do not stack up
                // retries.
                mHandler?.removeCallbacks(mRetryRunnable)
                GlossomAdsHandlerUtils.postDelayed(mHandler, mRetryRunnable, sleepTime)
            }
        }
    }

    // endregion

    // region 3: Queue drain / retry

    /**
     * ログプールからの取り出し
     *
     * 次回リトライ時刻が指定されている場合、その時刻前には取り出さない。
     */
    final override fun pollDueEvent(): JSONObject? {
        // Locked on the tracker so that taking the record and checking its due time happen as one
        // step.
        synchronized(this) {
            val json = super.pollDueEvent() ?: return null

            // A record without the key gets -1, which is always below the current time, so the
            // record is returned at once.
            val nextRetryTimeString = json.optString("next_retry_time", "-1") ?: "-1"
            // A blank value holds the record back by returning null.
            if (nextRetryTimeString.isBlank()) {
                return null
            }
            val currentTime = System.currentTimeMillis()
            val nextRetryTime = nextRetryTimeString.toLong()
            // Returns null while the due time is still in the future.
            if (nextRetryTime > currentTime) {
                return null
            }

            return json
        }
    }

    /**
     * リトライカウント管理
     *
     * 親のカウントに加え、FAILED_RETRY_COUNTキーでリトライ回数を保存する。
     */
    final override fun incrementRetryCount() {
        super.incrementRetryCount()

        // Reads the stored count, adds one and writes it back; an absent value counts as 0, so the
        // first call stores 1.
        GlossomAdsPreferencesUtil.setInt(
            CytazoSdk.appContext, mPrefName,
            FAILED_RETRY_COUNT, GlossomAdsPreferencesUtil.getInt(
                CytazoSdk.appContext, mPrefName,
                FAILED_RETRY_COUNT, 0
            ) + 1
        )
    }

    // endregion

}
