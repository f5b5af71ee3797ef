package jp.obvanex.sdk.android.v2.fullscreenad

import jp.obvanex.sdk.android.v2.errorcode.ErrorCode

/**
 * A load reports through loaded on success or failed with an error code.
 */
interface IFullScreenAdLoadCallback {
    /**
     * to report ad load success
     */
    fun loaded()

    /**
     * to report ad load failure
     * @param errorCode error details
     */
    fun failed(errorCode: ErrorCode)
}
