package jp.tjkapp.adfurikunsdk.moviereward.rtb

/**
 * Represents a point in the video timeline where an event is triggered.
 *
 * @property eventName The name of the event.
 * @property sec The timestamp in seconds.
 * @property urls The list of tracking URLs to be called when the event point is reached.
 *               Can be null if no specific tracking URLs are associated.
 */
data class PlayedPoint(
    val eventName: String,
    val sec: Int,
    val urls: List<String>? = null
)
