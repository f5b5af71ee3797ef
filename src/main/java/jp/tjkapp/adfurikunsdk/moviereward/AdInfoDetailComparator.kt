/*
 * Orders AdInfoDetail entries by one of two rules chosen by taskId: 0 treats target as a list of
 * ad network keys and follows their positions in it, while any other value treats target as a key
 * into each entry's weight map.
 */
package jp.tjkapp.adfurikunsdk.moviereward

class AdInfoDetailComparator constructor(val target: Any, val taskId: Int) : Comparator<AdInfoDetail> {
    override fun compare(detail1: AdInfoDetail, detail2: AdInfoDetail): Int {
        return when (taskId) {
            0 -> {
                target as List<String>
                // A key not in the list gets -1, so its entry sorts before every listed key.
                val index1 = target.indexOf(detail1.adNetworkKey)
                val index2 = target.indexOf(detail2.adNetworkKey)
                index1.compareTo(index2)
            }
            else -> {
                target as String
                val w1 = detail1.weight?.get(target)
                val w2 = detail2.weight?.get(target)
                // Higher weights sort first, entries without a weight sort last
                if (null != w1 && null != w2) {
                    w2.compareTo(w1)
                } else if (null != w2) {
                    1
                } else {
                    if (null != w1) -1 else 0
                }
            }
        }
    }
}
