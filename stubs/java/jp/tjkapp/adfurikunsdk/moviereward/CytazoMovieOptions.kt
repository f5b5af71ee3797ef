// Stand-in for the ad mediation SDK's CytazoMovieOptions (not served), in Kotlin because its callers use it
// as an object (CytazoMovieOptions.apply { ... }): the ad settings the app sets (sound, child-directed,
// families policy, minor, consent, region), read back by the SDK code.
package jp.tjkapp.adfurikunsdk.moviereward

object CytazoMovieOptions {
    private var sound: CytazoSdk.Sound = CytazoSdk.Sound.ENABLE
    private var region: CytazoSdk.Region? = null
    private var hasUserConsent: Boolean? = null

    var effectiveIsChildDirected: Boolean? = null
        private set
    var isGoogleFamiliesPolicy: Boolean? = null
        private set
    var effectiveUserIsMinor: Boolean? = null
        private set

    @JvmStatic
    fun getSoundStatus(): CytazoSdk.Sound = sound

    @JvmStatic
    fun setSoundStatus(status: CytazoSdk.Sound) {
        sound = status
    }

    /** The same as getSoundStatus(), for callers that read it as a property. */
    val soundStatus: CytazoSdk.Sound
        @JvmName("soundStatus") get() = sound

    @JvmStatic
    fun getRegion(): CytazoSdk.Region? = region

    @JvmStatic
    fun setRegion(value: CytazoSdk.Region) {
        region = value
    }

    @JvmStatic
    fun setChildDirected(value: Boolean?) {
        effectiveIsChildDirected = value
    }

    @JvmStatic
    fun setGoogleFamiliesPolicy(value: Boolean?) {
        isGoogleFamiliesPolicy = value
    }

    @JvmStatic
    fun setUserIsMinor(value: Boolean) {
        effectiveUserIsMinor = value
    }

    @JvmStatic
    fun setHasUserConsent(value: Boolean?) {
        hasUserConsent = value
    }

    /** The consent the app gave, the same for every ad network. */
    fun hasUserConsentAdNetwork(adNetwork: CytazoAdNetwork.AdNetwork): Boolean? = hasUserConsent
}
