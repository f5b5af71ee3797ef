/*
 * Orders ad network workers by the position of each worker's mediator-converted key in the given
 * key list, so a sort with it follows the order of that list.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.util.ArrayList
import java.util.Comparator

class WorkerKeyComparator(
    private val key: ArrayList<String>,
    private val mediator: MediatorCommon,
    private val type: Int
) : Comparator<AdNetworkWorkerCommon> {
    /**
     * Both values of type give the same ordering. A key that is not in the list has index -1 and
     * so sorts before every listed one, and two unlisted workers compare equal.
     */
    override fun compare(o1: AdNetworkWorkerCommon, o2: AdNetworkWorkerCommon): Int {
        return when (type) {
            ID_INTERSTITIAL_AD -> {
                // For example, with the list [A, B], a worker whose converted key is B gets index
                // 1 and sorts after a worker with A at index 0.
                val index1 = key.indexOf(mediator.convertMultipleAdNetworkKey(o1.adNetworkKey, o1.mUserAdId))
                val index2 = key.indexOf(mediator.convertMultipleAdNetworkKey(o2.adNetworkKey, o2.mUserAdId))
                when {
                    index1 > index2 -> {
                        1
                    }

                    index1 == index2 -> {
                        0
                    }

                    else -> {
                        -1
                    }
                }
            }

            else -> {
                val index1 = key.indexOf(mediator.convertMultipleAdNetworkKey(o1.adNetworkKey, o1.mUserAdId))
                val index2 = key.indexOf(mediator.convertMultipleAdNetworkKey(o2.adNetworkKey, o2.mUserAdId))
                when {
                    index1 > index2 -> {
                        1
                    }

                    index1 == index2 -> {
                        0
                    }

                    else -> {
                        -1
                    }
                }
            }
        }
    }

    companion object {
        const val ID_INTERSTITIAL_AD = 0
    }
}
