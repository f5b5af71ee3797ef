/*
 * Pairs each RTB failure case with a fixed integer code and derives a readable message from the
 * constant's own name, so callers can report both without a separate lookup table.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

/**
 * @suppress
 */
internal enum class RtbErrorType(val code: Int) {
    ALREADY_PLAYED_CONTENT_ID(101),
    INVALID_CONTENT_ID(102),
    DISTRIBUTION_INFORMATION_PARSE_FAILURE(103),
    DISTRIBUTION_INFORMATION_ACQUISITION_TIMEOUT(104),
    DISTRIBUTION_INFORMATION_ACQUISITION_FAILURE(105),
    VIDEO_ACQUISITION_FAILURE(106),
    END_CARD_ACQUISITION_FAILURE(107),
    ALREADY_LOADED(108),
    CONTENT_EXPIRED(109),
    WIN_API_FAILURE(110),
    /**
     * The only 200-range code; the others run 101 to 110 without gaps.
     */
    END_CARD_LOAD_FAILURE(201);

    /**
     * Built from the constant name, lowercased with underscores turned into spaces, so
     * CONTENT_EXPIRED yields "content expired".
     */
    val message: String
        get() = name.lowercase().replace('_', ' ')
}
