/*
 * Builds identifiers of the form two random hex digits, a dash, the current epoch milliseconds in
 * hex and twelve random hex digits, with both random parts taken from SecureRandom.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.security.SecureRandom

internal object InfoIdGenerator {
    private val secureRandom = SecureRandom()

    fun generate(): String {
        val part1Bytes = ByteArray(1) // 1バイトの乱数を2桁の16進数に変換
        secureRandom.nextBytes(part1Bytes)
        val part1 = String.format("%02x", part1Bytes[0].toInt() and 0xFF)

        // The timestamp has no padding, so the identifier's length depends on the size of the
        // current time value.
        val part2 = System.currentTimeMillis().toString(16) // 16進数に変換

        val part3Bytes = ByteArray(6) // 6バイトの乱数を12桁の16進数に変換
        secureRandom.nextBytes(part3Bytes)
        val part3 = part3Bytes.joinToString("") { "%02x".format(it.toInt() and 0xFF) }

        return "$part1-$part2$part3"
    }
}
