/*
 * Turns the privacy options held in CytazoMovieOptions (minor status, child-directed flag,
 * families-policy flag and per-network consent) into each mediated ad network's own setup calls.
 * It also checks that the parameter Bundle for a network carries every id that network needs. Most
 * set* methods read that shared state, apply only values that are non-null and swallow exceptions,
 * so one network's failure does not stop the caller. The KEY_ constants name the Bundle entries
 * that isCheckParams reads, and isAdNetworkParamsValid is the one test applied to each value.
 * createPangleUserDate and getAdMobVersion build report strings and fall back to fixed values when
 * they fail.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle

import com.adcolony.sdk.AdColonyAppOptions
import com.amoad.AMoAdLogger
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.elvovia.ad.EvriVikConfig
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.inmobi.sdk.InMobiSdk
import com.mbridge.msdk.system.a_2
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MediationMetaData
import com.unity3d.ironsourceads.IronSourceAds
import com.vungle.ads.VunglePrivacySettings

import jp.tjkapp.adfurikunsdk.moviereward.rtb.RtbContent

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AdNetworkSetting {

    /**
     * These keys are looked up by isCheckParams, and one string can serve several networks:
     * KEY_APP_ID is required for Five, Mintegral, Fyber and AdColony alike.
     */
    const val KEY_AD_UNIT_ID = "ad_unit_id" // AdMob
    const val KEY_APP_ID = "app_id" // Five, Mintegral, Fyber, AdColony
    const val KEY_APP_KEY = "app_key" // ironSource, Mintegral
    const val KEY_AD_SLOT_ID = "ad_slot_id" // pangle
    /**
     * Differs from KEY_APP_ID only by the missing underscore; Pangle and RTB Pangle ids are read
     * under "appid", so swapping the two keys makes those checks fail.
     */
    const val KEY_APPID = "appid" // pangle
    const val KEY_GAME_ID = "game_id" // UnityAds
    const val KEY_PACKAGE_NAME = "package_name"
    const val KEY_MEDIA_ID = "media_id" // Maio
    const val KEY_SPOT_ID = "spot_id" // Maio
    const val KEY_ZONE_ID = "zone_id" // AppLovin, AdColony
    const val KEY_SID = "sid" // AMoAd
    const val KEY_SLOT_ID = "slot_id" // Five
    const val KEY_PLACEMENT_ID = "placement_id" // UnityAds, Mintegral, Fyber, InMobi
    const val KEY_UNIT_ID = "unit_id" // Mintegral
    const val KEY_PLACEMENT_REFERENCE_ID = "placement_reference_id" // Vungle
    const val KEY_TAG = "tag"
    const val KEY_APPLICATION_ID = "application_id" // Vungle
    const val KEY_ACCOUNT_ID = "account_id" // InMobi
    const val KEY_INSTANCE_ID = "instance_id" // ironSource

    /**
     * Read only from the parsed RTB content's adValues map, never straight from the Bundle.
     */
    const val KEY_ADM = "adm"

    /**
     * Test mode is always applied. COPPA is set only when minor status is known. A known consent
     * marks GDPR as required and passes "1" or "0", and a null consent leaves GDPR settings
     * untouched.
     */
    @JvmStatic
    fun setAdColony(options: AdColonyAppOptions, isTest: Boolean) {
        try {
            options.setTestModeEnabled(isTest)
            CytazoMovieOptions.apply {
                effectiveUserIsMinor?.also {
                    options.setPrivacyFrameworkRequired(AdColonyAppOptions.COPPA, it)
                }
                hasUserConsentAdNetwork(CytazoAdNetwork.AdNetwork.ADCOLONY)?.also {
                    options.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
                    options.setPrivacyConsentString(AdColonyAppOptions.GDPR, if (it) "1" else "0")
                }
            }
        } catch (e: Exception) { }
    }

    /**
     * Starts from the current global request configuration via toBuilder, so settings not touched
     * here are kept. If any step throws, nothing is applied, because setRequestConfiguration runs
     * last.
     */
    @JvmStatic
    fun setAdMob() {
        try {
            val builder: RequestConfiguration.Builder = MobileAds.getRequestConfiguration().toBuilder()
            CytazoMovieOptions.apply {
                // Three-way mapping: true gives 1, false gives 0, and unknown (null) gives -1.
                builder.setTagForChildDirectedTreatment(
                    effectiveIsChildDirected?.let {
                        when (it) {
                            true -> 1
                            else -> 0
                        }
                    } ?: -1
                )
                // Only a true families-policy flag yields the "G" rating; false and null both pass
                // an empty string.
                builder.setMaxAdContentRating(
                    isGoogleFamiliesPolicy?.let {
                        when (it) {
                            true -> "G"
                            else -> ""
                        }
                    } ?: ""
                )
                builder.setTagForUnderAgeOfConsent(
                    effectiveUserIsMinor?.let {
                        when (it) {
                            true -> 1
                            else -> 0
                        }
                    } ?: -1
                )
            }

            MobileAds.setRequestConfiguration(builder.build())
        } catch (e: Exception) { }
    }

    /**
     * Logging follows the debug flag and nothing else.
     */
    @JvmStatic
    fun setAmoAd(isDebug: Boolean) {
        try {
            AMoAdLogger.getInstance().setEnabled(isDebug)
        } catch (e: Exception) { }
    }

    /**
     * Consent is pushed only when it is known; a null settings object skips both debug switches.
     */
    @JvmStatic
    fun setAppLovin(sdk: AppLovinSdk, isDebug: Boolean) {
        try {
            val hasUserConsent = CytazoMovieOptions.hasUserConsentAdNetwork(CytazoAdNetwork.AdNetwork.APPLOVIN)
            if (hasUserConsent != null) {
                AppLovinPrivacySettings.setHasUserConsent(hasUserConsent)
            }
            sdk.settings?.setCreativeDebuggerEnabled(isDebug)
            sdk.settings?.setVerboseLogging(isDebug)
        } catch (e: Exception) { }
    }

    /**
     * Only the test flag is written, on the config object the caller passes in.
     */
    @JvmStatic
    fun setFive(config: EvriVikConfig, isTest: Boolean) {
        try {
            config.isTest = isTest
        } catch (e: Exception) { }
    }

    /**
     * The COPPA and child calls run only for true; false or null makes no call, so this method
     * never reverses them.
     */
    @JvmStatic
    fun setFyber() {
        try {
            CytazoMovieOptions.apply {
                if (effectiveUserIsMinor == true) {
                    InneractiveAdManager.currentAudienceAppliesToCoppa()
                }
                if (isGoogleFamiliesPolicy == true) {
                    InneractiveAdManager.currentAudienceIsAChild()
                }
                val hasUserConsent = hasUserConsentAdNetwork(CytazoAdNetwork.AdNetwork.FYBER)
                if (hasUserConsent != null) {
                    InneractiveAdManager.setGdprConsent(hasUserConsent)
                }
                else {
                    // Unlike the other networks, unknown consent here clears stored GDPR data
                    // instead of leaving it as it was.
                    InneractiveAdManager.clearGdprConsentData()
                }
            }
        } catch (e: Exception) { }
    }

    /**
     * The log level is set after the privacy block and is not skipped by a JSONException, which is
     * caught locally.
     */
    @JvmStatic
    fun setInMobi(isDebug: Boolean) {
        try {
            CytazoMovieOptions.apply {
                effectiveUserIsMinor?.let {
                    InMobiSdk.setIsAgeRestricted(it)
                }
                hasUserConsentAdNetwork(CytazoAdNetwork.AdNetwork.INMOBI)?.also {
                    val consent = it
                    // The consent object carries both the boolean availability flag and the "gdpr"
                    // string, e.g. consent false gives false and "0".
                    val consentObj = JSONObject()
                    try {
                        consentObj.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, consent)
                        consentObj.put("gdpr", if (consent) "1" else "0")
                        InMobiSdk.updateGDPRConsent(consentObj)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            InMobiSdk.setLogLevel(if (isDebug) InMobiSdk.LogLevel.DEBUG else InMobiSdk.LogLevel.NONE)
        } catch (e: Exception) { }
    }

    /**
     * Values are sent as strings, so a known minor status becomes "true" or "false" under
     * "is_child_directed".
     */
    @JvmStatic
    fun setIronSource() {
        try {
            CytazoMovieOptions.apply {
                effectiveUserIsMinor?.also {
                    IronSourceAds.setMetaData("is_child_directed", it.toString())
                }
                isGoogleFamiliesPolicy?.also {
                    IronSourceAds.setMetaData("is_deviceid_optout", it.toString())
                }
                val hasUserConsent = hasUserConsentAdNetwork(CytazoAdNetwork.AdNetwork.IRONSOURCE)
                if (hasUserConsent != null) {
                    IronSourceAds.setConsent(hasUserConsent)
                }
            }
        } catch (e: Exception) { }
    }

    /**
     * The COPPA status uses minor status directly; consent is passed as 1 for true and 0 for
     * false, and null skips the call.
     */
    @JvmStatic
    fun setMintegral(context: Context, sdk: a_2) {
        try {
            CytazoMovieOptions.apply {
                effectiveUserIsMinor?.also {
                    sdk.setCoppaStatus(context, it)
                }
                hasUserConsentAdNetwork(CytazoAdNetwork.AdNetwork.MINTEGRAL)?.also {
                    sdk.setConsentStatus(context, if (it) 1 else 0)
                }
            }
        } catch (e: Exception) { }
    }

    /**
     * Debug logging is applied even when neither privacy value is known.
     */
    @JvmStatic
    fun setPangle(config: PAGConfig.Builder, isDebug: Boolean) {
        try {
            CytazoMovieOptions.apply {
                effectiveUserIsMinor?.also {
                    // The value is inverted: a known minor (true) gives 0, and a user known not to
                    // be a minor gives 1.
                    config.setPAConsent(if (!it) 1 else 0)
                }
                hasUserConsentAdNetwork(CytazoAdNetwork.AdNetwork.PANGLE)?.also {
                    config.setGDPRConsent(if (it) 1 else 0)
                }
            }
            config.debugLog(isDebug)
        } catch (e: Exception) { }
    }

    /**
     * Only NoSuchMethodError is caught here, so other exceptions from the metadata calls reach the
     * caller. setDebugMode sits outside the try and runs after a caught NoSuchMethodError.
     */
    @JvmStatic
    fun setUnityAds(context: Context, isDebug: Boolean) {
        try {
            MediationMetaData(context).apply {
                CytazoMovieOptions.apply {
                    isGoogleFamiliesPolicy?.also {
                        set("privacy.mode", if (it) "app" else "none")
                    }
                    effectiveUserIsMinor?.also {
                        set("user.nonbehavioral", it)
                    }
                    hasUserConsentAdNetwork(CytazoAdNetwork.AdNetwork.UNITY_ADS)?.also {
                        set("gdpr.consent", it)
                    }
                }
                // Entries set above are sent only by this commit, so it must come after every set
                // call.
                commit()
            }
        } catch (e: NoSuchMethodError) { }
        UnityAds.setDebugMode(isDebug)
    }

    /**
     * COPPA status and GDPR status are each set only when their value is known.
     */
    @JvmStatic
    fun setVungle() {
        try {
            CytazoMovieOptions.apply {
                effectiveUserIsMinor?.also {
                    VunglePrivacySettings.setCOPPAStatus(it)
                }
                hasUserConsentAdNetwork(CytazoAdNetwork.AdNetwork.VUNGLE)?.also {
                    VunglePrivacySettings.setGDPRStatus(it, "4.4.0")
                }
            }
        } catch (e: Exception) { }
    }

    /**
     * Builds a JSON array of two name/value objects: the mediation marker and an adapter_version
     * that appends ".0" to the Pangle SDK version. For example, version V gives "V.0". Any failure
     * returns "[]".
     */
    fun createPangleUserDate(): String {
        return try {
            val userDates = JSONArray()
            JSONObject().apply {
                put("name", "mediation")
                put("value", "cytazo_pangle")
            }.also {
                userDates.put(it)
            }
            JSONObject().apply {
                put("name", "adapter_version")
                put("value", "${PAGSdk.getSDKVersion()}.0")
            }.also {
                userDates.put(it)
            }
            userDates.toString()
        } catch (e: Exception) {
            "[]"
        }
    }

    /**
     * Calls the static getVersion through reflection, with a null receiver because the method is
     * static. A thrown exception or a null result both fall through to "unknown".
     */
    fun getAdMobVersion(): String {
        try {
            MobileAds::class.java
                .getMethod("getVersion")
                .invoke(null)
                ?.toString()
                ?.also {
                    return it
                }
        } catch (e: Exception) { }
        return "unknown"
    }

    // Rejects null, blank and the literal string "null"
    fun isAdNetworkParamsValid(param: String?): Boolean {
        // The "null" comparison is case-sensitive, so "NULL" passes; " " fails as blank, and "abc"
        // passes.
        return param?.isNotBlank() == true && param != "null"
    }

    /**
     * Returns true only when every key required for the network passes isAdNetworkParamsValid. A
     * null Bundle, a network with no case, or any exception gives false.
     */
    fun isCheckParams(extra: Bundle?, adNetwork: CytazoAdNetwork.AdNetwork): Boolean {
        try {
            extra?.also {
                when (adNetwork) {
                    CytazoAdNetwork.AdNetwork.ADMOB -> {
                        return isAdNetworkParamsValid(it.getString(KEY_AD_UNIT_ID))
                    }
                    CytazoAdNetwork.AdNetwork.APPLOVIN -> {
                        return isAdNetworkParamsValid(it.getString(KEY_ZONE_ID))
                    }
                    CytazoAdNetwork.AdNetwork.AMOAD -> {
                        return isAdNetworkParamsValid(it.getString(KEY_SID))
                    }
                    CytazoAdNetwork.AdNetwork.FIVE -> {
                        return isAdNetworkParamsValid(it.getString(KEY_APP_ID)) &&
                                isAdNetworkParamsValid(it.getString(KEY_SLOT_ID))
                    }
                    CytazoAdNetwork.AdNetwork.PANGLE -> {
                        return isAdNetworkParamsValid(it.getString(KEY_APPID)) &&
                                isAdNetworkParamsValid(it.getString(KEY_AD_SLOT_ID))
                    }
                    CytazoAdNetwork.AdNetwork.RTB_PANGLE -> {
                        // The RTB entry holds its ids inside a "content" string. If that string is
                        // missing or cannot be parsed, rtbContent is null, each ?. chain yields
                        // null, and the check fails.
                        val rtbContent = RtbContent.getRtbContent(it.getString("content"))
                        return isAdNetworkParamsValid(rtbContent?.adValues?.get(KEY_ADM)) &&
                                isAdNetworkParamsValid(rtbContent?.adValues?.get(KEY_APPID)) &&
                                isAdNetworkParamsValid(rtbContent?.adValues?.get(KEY_AD_SLOT_ID))
                    }
                    CytazoAdNetwork.AdNetwork.UNITY_ADS -> {
                        return isAdNetworkParamsValid(it.getString(KEY_GAME_ID)) &&
                                isAdNetworkParamsValid(it.getString(KEY_PLACEMENT_ID))
                    }
                    CytazoAdNetwork.AdNetwork.RTB_UNITY_ADS -> {
                        // Same shape as the RTB Pangle case, except that the game and placement
                        // ids are read from the parsed map instead of from the Bundle.
                        val rtbContent = RtbContent.getRtbContent(it.getString("content"))
                        return isAdNetworkParamsValid(rtbContent?.adValues?.get(KEY_ADM)) &&
                                isAdNetworkParamsValid(rtbContent?.adValues?.get(KEY_GAME_ID)) &&
                                isAdNetworkParamsValid(rtbContent?.adValues?.get(KEY_PLACEMENT_ID))
                    }
                    CytazoAdNetwork.AdNetwork.VUNGLE -> {
                        return isAdNetworkParamsValid(it.getString(KEY_APPLICATION_ID)) &&
                                isAdNetworkParamsValid(it.getString(KEY_PLACEMENT_REFERENCE_ID))
                    }
                    CytazoAdNetwork.AdNetwork.MAIO -> {
                        return isAdNetworkParamsValid(it.getString(KEY_MEDIA_ID)) &&
                                isAdNetworkParamsValid(it.getString(KEY_SPOT_ID))
                    }
                    CytazoAdNetwork.AdNetwork.IRONSOURCE -> {
                        return isAdNetworkParamsValid(it.getString(KEY_APP_KEY)) &&
                                isAdNetworkParamsValid(it.getString(KEY_INSTANCE_ID))
                    }
                    // Mintegral is the only network needing four ids, and all four must pass.
                    CytazoAdNetwork.AdNetwork.MINTEGRAL -> {
                        return isAdNetworkParamsValid(it.getString(KEY_APP_KEY)) &&
                                isAdNetworkParamsValid(it.getString(KEY_APP_ID)) &&
                                isAdNetworkParamsValid(it.getString(KEY_PLACEMENT_ID)) &&
                                isAdNetworkParamsValid(it.getString(KEY_UNIT_ID))
                    }
                    CytazoAdNetwork.AdNetwork.FYBER -> {
                        return isAdNetworkParamsValid(it.getString(KEY_APP_ID)) &&
                                isAdNetworkParamsValid(it.getString(KEY_PLACEMENT_ID))
                    }
                    CytazoAdNetwork.AdNetwork.ADCOLONY -> {
                        return isAdNetworkParamsValid(it.getString(KEY_APP_ID)) &&
                                isAdNetworkParamsValid(it.getString(KEY_ZONE_ID))
                    }
                    CytazoAdNetwork.AdNetwork.INMOBI -> {
                        return isAdNetworkParamsValid(it.getString(KEY_ACCOUNT_ID)) &&
                                isAdNetworkParamsValid(it.getString(KEY_PLACEMENT_ID))
                    }
                    else -> {}
                }
            }
        }
        catch (e: Exception) { }
        // Reached for a null Bundle, for networks with no case, and after a caught exception.
        return false
    }
}
