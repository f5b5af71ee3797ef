package jp.obvanex.sdk.android.v2.fullscreenad

import jp.obvanex.sdk.android.v2.errorcode.ErrorCode
import jp.obvanex.sdk.android.v2.rewarddata.RewardData

/**
 * Show events arrive here; rewarded carries reward data after play ends, and failed carries an
 * error code.
 */
interface IFullScreenAdShowCallback {
    /**
     * to report video display start
     */
    fun opened()

    /**
     * to report ad video play end
     * @param rewardData reward data
     */
    fun rewarded(rewardData: RewardData)

    /**
     * to report video display end
     */
    fun closed()

    /**
     * to report video display failure
     * @param errorCode error detail
     */
    fun failed(errorCode: ErrorCode)

    /**
     * to report ad click
     */
    fun clicked()
}
