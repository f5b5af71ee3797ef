package jp.obvanex.sdk.android.v2.rewarddata

/**
 * RewardData ... Contains the reward data of the movie ad.
 */
data class RewardData(val value: String) {
    /**
     * Prints only the raw value, not the data-class form "RewardData(value=...)".
     */
    override fun toString(): String {
        return String.format("%s", value)
    }
}
