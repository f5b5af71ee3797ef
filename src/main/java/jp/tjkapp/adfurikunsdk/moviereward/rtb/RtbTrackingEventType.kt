/*
 * Lists playback, skip, close, click and view events as bare constants with no codes or messages
 * attached.
 */
package jp.tjkapp.adfurikunsdk.moviereward.rtb

/**
 * @suppress
 */
internal enum class RtbTrackingEventType {
    MUTE,
    UN_MUTE,
    PAUSE,
    RESUME,
    SKIP,
    LOADED,
    START,
    COMPLETE,
    CLOSE_LINEAR,
    CLICK_VIDEO,
    CLICK_ENDCARD,
    CREATIVE_VIEW,
}
