package jp.obvanex.sdk.android.v2.rewarded

import jp.obvanex.sdk.android.v2.rewarddata.RewardData

/**
 * Every event has an empty default body. Playback failures arrive here, apart from load failures
 * in the load callback.
 */
interface IRewardedShowCallback {
    /**
     * Method called when a movie is displayed on the screen.
     * @param rewarded
     */
    fun opened(rewarded: Rewarded) {}

    /**
     * Method called for successfully playing a rewarded movie.
     * @param rewarded
     * @param rewardData
     */
    fun rewarded(rewarded: Rewarded, rewardData: RewardData) {}
    /**
     * This method is called when the ad is clicked on the screen.
     * @param rewarded
     */
    fun clicked(rewarded: Rewarded) {}

    /**
     * This method is called when the ad is closed.
     * @param rewarded
     */
    fun closed(rewarded: Rewarded) {}
    /**
     * Method called when playback of a movie ad fails.
     * @param rewarded
     * @param errorCode
     */
    fun failed(rewarded: Rewarded, errorCode: Int) {}
}
