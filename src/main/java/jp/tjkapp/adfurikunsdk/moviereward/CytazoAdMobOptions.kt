package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import org.json.JSONObject

/**
 * Options handed to the AdMob mediation adapter as an extras bundle.
 */
class CytazoAdMobOptions() {
    internal var mIsDebugMode: Boolean = false
    internal var mSoundState: Boolean? = null
    internal var mHasUserConsent: Boolean? = null
    internal var mIsChildDirected: Boolean? = null
    internal var mIsGoogleFamiliesPolicy: Boolean? = null
    internal var mUserIsMinor: Boolean = false
    internal var mCustomParams: Map<String, String>? = null
    internal var mLoadTimeout: Float = 0f
    internal var mNativeAdWidth : Int = 0
    internal var mNativeAdHeight : Int = 0

    /**
     * Every value is stored as a String and parsed back by the companion functions under the same
     * keys; for example, a timeout of 2.5f is written as "2.5" and read back by toFloat.
     */
    fun createExtrasBundle(): Bundle {
        val bundle = Bundle()

        // An exception here leaves the keys already put in place and returns the partly filled
        // bundle.
        try {
            bundle.putString("ADF_IS_DEBUG_MODE", mIsDebugMode.toString())

            // Nullable options are written only when set, so the reading side's containsKey check
            // leaves the SDK's own setting untouched for options never chosen; debug mode, minor,
            // timeout and native size are always written.
            mSoundState ?.let { bundle.putString("ADF_SOUND_STATE", it.toString()) }
            mHasUserConsent ?.let {bundle.putString("ADF_HAS_USER_CONSENT", it.toString())}
            mIsChildDirected ?.let {bundle.putString("ADF_IS_CHILD_DIRECTED", it.toString())}
            mIsGoogleFamiliesPolicy ?.let {bundle.putString("ADF_IS_GOOGLE_FAMILIES_POLICY", it.toString())}
            bundle.putString("ADF_USER_IS_MINOR", mUserIsMinor.toString())

            mCustomParams ?.let {
                // An empty map writes no key, so convertCustomParams returns null rather than an
                // empty map.
                if(it.isNotEmpty()) {
                    val json = JSONObject()
                    for((key, value) in it) {
                        json.put(key, value)
                    }
                    bundle.putString("ADF_CUSTOM_PARAMS", json.toString())
                }
            }

            bundle.putString("ADF_LOAD_TIMEOUT", mLoadTimeout.toString())
            bundle.putString("ADF_NATIVE_AD_WIDTH", mNativeAdWidth.toString())
            bundle.putString("ADF_NATIVE_AD_HEIGHT", mNativeAdHeight.toString())
        } catch (e: Exception) {
        }

        return bundle
    }

    /**
     * Setting whether to get an ad for children.
     *
     * @param isChildDirected true: child, false: not child.
     */
    fun setChildDirected(isChildDirected: Boolean) {
        mIsChildDirected = isChildDirected
    }

    /**
     * Add custom params for mediation.
     *
     * @param params The params for mediation.
     */
    fun setCustomParams(params: Map<String, String>?) {
        mCustomParams = params
    }

    /**
     * Setting debug mode.
     *
     * @param isDebugMode true: debug mode. false: release mode.
     */
    fun setDebugMode(isDebugMode: Boolean) {
        mIsDebugMode = isDebugMode
    }

    /**
     * Setting whether to get an ad for google families policy.
     *
     * @param isGoogleFamiliesPolicy true: google families, false: not google families.
     */
    fun setGoogleFamiliesPolicy(isGoogleFamiliesPolicy: Boolean) {
        mIsGoogleFamiliesPolicy = isGoogleFamiliesPolicy
    }

    /**
     * Setting whether the user has given consent.
     *
     * @param isUserConsent true: consent given, false: no consent.
     */
    fun setHasUserConsent(isUserConsent: Boolean) {
        mHasUserConsent = isUserConsent
    }

    /**
     * Setting the ad load timeout.
     *
     * @param timeout The load timeout.
     */
    fun setLoadTimeout(timeout: Float) {
        mLoadTimeout = timeout
    }

    /**
     * Setting the native ad size.
     *
     * @param width The width.
     * @param height The height.
     */
    fun setNativeAdSize(width: Int, height: Int) {
        mNativeAdWidth = width
        mNativeAdHeight = height
    }

    /**
     * Setting sound state.
     *
     * @param isSoundOn true: The video ad is played with sound. false: The video ad is played without sound.
     */
    fun setSoundState(isSoundOn: Boolean) {
        mSoundState = isSoundOn
    }

    /**
     * Setting whether the user is a minor.
     *
     * @param isMinor true: minor. false: not minor.
     */
    fun setUserIsMinor(isMinor: Boolean) {
        mUserIsMinor = isMinor
    }

    /**
     * These functions read the keys written by createExtrasBundle, so any key renamed there must
     * be renamed here too.
     */
    companion object {
        /**
         * Get custom params for mediation.
         *
         * @param bundle The bundle include params for mediation.
         * @return The params for mediation (as far as they could be parsed), or null if none are set.
         */
        internal fun convertCustomParams(bundle: Bundle?): Map<String, String>? {
            var resultMap: MutableMap<String, String>? = null

            try {
                if(bundle != null && bundle.containsKey("ADF_CUSTOM_PARAMS")) {
                    bundle.getString("ADF_CUSTOM_PARAMS")?.let {
                        // A blank string also yields null, not an empty map.
                        if (it.isNotBlank()) {
                            resultMap = HashMap()
                            val json = JSONObject(it)
                            val keys = json.keys()
                            for (key in keys) {
                                // A value that cannot be read as a string ends the loop through
                                // the catch below.
                                val value = json.getString(key)
                                resultMap!![key] = value
                                LogUtil.d("cytazo", "CytazoAdMobOptions CustomParams: ${key}=${value}")
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // keep the params parsed so far
            }

            return resultMap
        }

        /**
         * Get load timeout.
         *
         * @param bundle The bundle include load timeout.
         * @return The load timeout, or 0f if error occurred.
         */
        internal fun convertLoadTimeout(bundle: Bundle?): Float {
            try {
                if(bundle != null && bundle.containsKey("ADF_LOAD_TIMEOUT")) {
                    bundle.getString("ADF_LOAD_TIMEOUT")?.let {
                        // A string that is not a number throws and falls through to 0f.
                        return it.toFloat()
                    }
                }
            } catch (e: Exception) {
            }

            return 0f
        }

        /**
         * Get native ad height.
         *
         * @param bundle The bundle include ad size.
         * @return The native ad height, or 0 if error occurred.
         */
        internal fun convertNativeAdHeight(bundle: Bundle?): Int {
            try {
                if(bundle != null && bundle.containsKey("ADF_NATIVE_AD_HEIGHT")) {
                    bundle.getString("ADF_NATIVE_AD_HEIGHT")?.let {
                        // A string that is not a whole number, such as "1.5", throws and falls
                        // through to 0.
                        return it.toInt()
                    }
                }
            } catch (e: Exception) {
            }

            return 0
        }

        /**
         * Get native ad width.
         *
         * @param bundle The bundle include ad size.
         * @return The native ad width, or 0 if error occurred.
         */
        internal fun convertNativeAdWidth(bundle: Bundle?): Int {
            try {
                if(bundle != null && bundle.containsKey("ADF_NATIVE_AD_WIDTH")) {
                    bundle.getString("ADF_NATIVE_AD_WIDTH")?.let {
                        // A string that is not a whole number, such as "1.5", throws and falls
                        // through to 0.
                        return it.toInt()
                    }
                }
            } catch (e: Exception) {
            }

            return 0
        }

        /**
         * Setting the option for cytazo.
         *
         * @param bundle The bundle include options.
         * @param isTestMode Whether ad networks run in test mode.
         */
        internal fun settingCytazoAdMobOptions(bundle: Bundle?, isTestMode: Boolean) {
            if(bundle != null) {
                // One failing key skips all the keys after it, while settings already passed to
                // the SDK stay applied.
                try {
                    if(bundle.containsKey("ADF_IS_DEBUG_MODE")) {
                        // toBoolean is true only for "true" in any letter case, so any other text
                        // gives false; a value that is not a String also defaults to false.
                        val isDebugMode = bundle.getString("ADF_IS_DEBUG_MODE") ?.toBoolean() ?: false
                        CytazoSdk.setLogLevel(if (isDebugMode) LogLevel.VERBOSE else LogLevel.NONE)
                        LogUtil.d("cytazo", "CytazoAdMobOptions isDebugMode: $isDebugMode")
                    }

                    if(bundle.containsKey("ADF_SOUND_STATE")) {
                        val soundState = bundle.getString("ADF_SOUND_STATE") ?.toBoolean() ?: false
                        CytazoSdk.setCytazoMovieSoundState(soundState)
                        LogUtil.d("cytazo", "CytazoAdMobOptions soundState: $soundState")
                    }

                    if(bundle.containsKey("ADF_HAS_USER_CONSENT")) {
                        // Unlike the sound state, a value that is not a String is passed on as
                        // null instead of false.
                        val hasUserConsent = bundle.getString("ADF_HAS_USER_CONSENT")?.toBoolean()
                        CytazoSdk.setHasUserConsent(hasUserConsent)
                        LogUtil.d("cytazo", "CytazoAdMobOptions hasUserConsent: $hasUserConsent")
                    }

                    if(bundle.containsKey("ADF_IS_CHILD_DIRECTED")) {
                        val isChildDirected = bundle.getString("ADF_IS_CHILD_DIRECTED")?.toBoolean()
                        CytazoSdk.setChildDirected(isChildDirected)
                        LogUtil.d("cytazo", "CytazoAdMobOptions isChildDirected: $isChildDirected")
                    }

                    if(bundle.containsKey("ADF_IS_GOOGLE_FAMILIES_POLICY")) {
                        val isGoogleFamiliesPolicy = bundle.getString("ADF_IS_GOOGLE_FAMILIES_POLICY")?.toBoolean()
                        CytazoSdk.setGoogleFamiliesPolicy(isGoogleFamiliesPolicy)
                        LogUtil.d("cytazo", "CytazoAdMobOptions isGoogleFamiliesPolicy: $isGoogleFamiliesPolicy")
                    }

                    if(bundle.containsKey("ADF_USER_IS_MINOR")) {
                        val userIsMinor = bundle.getString("ADF_USER_IS_MINOR")?.toBoolean() ?: false
                        // Only true makes a call; false leaves whatever minor state the SDK
                        // already holds.
                        if(userIsMinor) {
                            CytazoSdk.setUserIsMinor()
                        }
                        LogUtil.d("cytazo", "CytazoAdMobOptions userIsMinor: $userIsMinor")
                    }
                } catch (e: Exception) {
                }
            }
            // Runs outside the null check and the try, so test mode is set even when the bundle is
            // null or an earlier key failed to parse.
            CytazoSdk.setAdNetworkTestMode(isTestMode)
            LogUtil.d("cytazo", "CytazoAdMobOptions isTestMode: $isTestMode")
        }
    }
}
