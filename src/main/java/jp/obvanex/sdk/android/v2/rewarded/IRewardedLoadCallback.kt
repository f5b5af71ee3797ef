package jp.obvanex.sdk.android.v2.rewarded

/**
 * Both methods have empty default bodies, so an implementer overrides only the outcome it handles.
 */
interface IRewardedLoadCallback {
    /**
     * Method called after ad loading is completed.
     * @param rewarded
     */
    fun loaded(rewarded: Rewarded) {}

    /**
     * Method called after ad loading fails.
     * @param rewarded
     * @param errorCode
     */
    fun failed(rewarded: Rewarded, errorCode: Int) {}
}
