// Part of the stand-in for the ad mediation SDK's BaseMediatorCommon (not served), in Kotlin because its
// caller uses named arguments: the mediator takes a refreshed ad config. It has no ad network workers to
// rebuild, so the reasons that asked for the refresh are settled.
package jp.tjkapp.adfurikunsdk.moviereward

fun BaseMediatorCommon.updateAdInfo(adInfo: AdInfo?, withRTB: Boolean, needSendAdInfo: Boolean) {
    if (adInfo != null) {
        refreshReasons.clear()
    }
}
