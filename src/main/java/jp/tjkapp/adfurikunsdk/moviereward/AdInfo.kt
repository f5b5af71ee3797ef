/*
 * Builds one ad unit's delivery settings from a JSON server response and keeps its ad network
 * entries in load order. convertAdInfo walks the top-level keys. It fills scalar fields directly
 * and hands the nested sections (events, config, init_settings, settings, refresh_config) to
 * helper types, which write their results back into the new AdInfo. Most tuning values are
 * read-only getters that forward to adInfoConfig. calcWeightTotal sums entry weights per country.
 * sortOnWeighting and sortOnHybrid rely on those totals to choose a country key, falling back to
 * "en", and then reorder adInfoDetailArray in place. The copy constructor goes through toCopy,
 * which carries over only the expiry, display fields, entries, events and weight totals.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.util.Collections
import java.util.Date
import java.util.Random
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker
import org.json.JSONException
import org.json.JSONObject

/**
 * Passing an existing AdInfo copies part of its state through toCopy. With null, every field keeps
 * the default declared below.
 */
class AdInfo(oAdInfo: AdInfo? = null) {

    var appId: String? = null
    /**
     * Overwritten by cycle_time. A value that cannot be read as a long falls back to 30 rather
     * than keeping an earlier value.
     */
    var cycleTime = 30L
    /**
     * Epoch-millisecond moment compared against the wall clock by isOverExpiration. With the
     * default of 0, a fresh instance reports itself as expired until setExpirationMs is called.
     */
    private var expirationMs: Long = 0
    /**
     * Stays -1 unless banner_kind is parsed. sortOnWeighting passes it to CytazoSdk.getAdTypeName
     * for its test-order log.
     */
    var bannerKind = -1
    var bgColor = "ffffff"
    var transAnimOff = false
    /**
     * Filled by calcWeightTotal. Both sort methods use the device country only when it already has
     * a key here; otherwise they use "en".
     */
    private val weightTotals = HashMap<String, Int>()      // key countryCode
    /**
     * The sort methods replace the contents with clear followed by addAll instead of assigning a
     * new list, so any holder of this list object sees the new order.
     */
    var adInfoDetailArray = Collections.synchronizedList(ArrayList<AdInfoDetail>())
    var noWeightAdInfoDetailArray = Collections.synchronizedList(ArrayList<AdInfoDetail>())
    var adInfoEventMap: HashMap<String, AdInfoEvent> = hashMapOf()
    var adInfoInitSettings: AdInfoInitSettings? = null

    var isRefreshUpdated: Boolean = false
    var adInfoRefreshConfig: AdInfoRefreshConfig? = null

    /**
     * Starts at 3600 seconds. The parser accepts only values of 60 or more, and the value is
     * replaced by passiveNextLoadInterval whenever loadMode is 2 during parsing.
     */
    var nextLoadInterval = 60 * 60
    val passiveNextLoadInterval
        get() = adInfoConfig.nextLoadInterval
    var rotationInterval = 60
    var adInfoConfig = AdInfoConfig()

    var deliveryWeightMode = DeliveryWeightMode.WATERFALL
    val availabilityCheck
            get() = adInfoConfig.availabilityCheck
    val adnwInitializeInterval
            get() = adInfoConfig.adnwInitializeInterval
    val adnwTimeout
            get() = adInfoConfig.adnwTimeout

    val checkAdView
            get() = adInfoConfig.checkAdView

    val checkPixelCount
            get() = adInfoConfig.checkPixelCount

    val checkExpiredInterval
            get() = adInfoConfig.checkExpiredInterval

    val customMaxKeyLength
            get() = adInfoConfig.customMaxKeyLength

    val customMaxKeyNum
            get() = adInfoConfig.customMaxKeyNum

    val customMaxValueLength
            get() = adInfoConfig.customMaxValueLength

    val eventLevel
            get() = adInfoConfig.eventLevel

    val loadInterval
            get() = adInfoConfig.loadInterval

    val loadMode
            get() = adInfoConfig.loadMode

    val loadFailedRetryInterval
            get() = adInfoConfig.loadFailedRetryInterval

    val loadFailedRetryMode
            get() = adInfoConfig.loadFailedRetryMode

    val preInitNum
            get() = adInfoConfig.preInitNum

    /**
     * @see AdInfoConfig
     */
    val uiHierarchyCloseTiming
            get() = adInfoConfig.uiHierarchyCloseTiming

    /**
     * vimp 表示時間
     */
    val vimpDisplayTime
            get() = adInfoConfig.vimpDisplayTime

    /**
     * vimpを投げる条件
     */
    val vimpPixelRate
            get() = adInfoConfig.vimpPixelRate

    /**
     * vimpを投げる条件を調べる間隔
     */
    val vimpTimerInterval
            get() = adInfoConfig.vimpTimerInterval

    val generateMissingCallback
            get() = adInfoConfig.generateMissingCallback

    /**
     * 最優先で読み込むAdNetworkキー
     */
    val topPriorityLoadingAdNetworkKey: String
        get() = adInfoConfig.topPriorityLoadingAdNetworkKey.orEmpty()

    val threshold
        get() = adInfoConfig.threshold

    val sendRetryInfo
        get() = adInfoConfig.sendRetryInfo

    /**
     * 最大準備数
     */
    val prepareMaxNum
        get() = adInfoConfig.lowSpeedInitNum
    val playErrorCheckInterval
            get() = adInfoConfig.playErrorCheckInterval

    val playErrorCheckCount
            get() = adInfoConfig.playErrorCheckCount

    val playErrorSuspendTime
        get() = adInfoConfig.playErrorSuspendTime

    val initInterval
        get() = adInfoConfig.initInterval

    /**
     * Together with hybridRatio, sets the odds in getDeliveryWeightModeForHybrid. With the
     * defaults 100 and 0, the draw can never be below 0, so the result is always WATERFALL.
     */
    var hybridWaterFall: Long = 100
    var hybridRatio: Long = 0

    /**
     * When server_time is present but not readable as a long, the parser stores the device's
     * current time instead.
     */
    var serverTime: Long = 0
    var eventBodyCompression: Int = 0
    var initializeCachedData: Int = 0

    var alternate: String = ""
    var debugForceStop: Int = 0
    var testModeForceStop: Int = 0
    var useInfoApi: Int = 0

    /**
     * The parser replaces any non-positive info_fallback_duration (for example 0 or -5) with this
     * same 3600.
     */
    var infoFallbackDuration: Int = 3600
    var infoId: String = ""
    var chainId: String = ""

    /**
     * Property initializers and init blocks run in declaration order, so the lists and maps above
     * already exist when toCopy clears and refills them.
     */
    init {
        oAdInfo?.let {
            toCopy(oAdInfo)
        }
    }

    /**
     * 再生中の動画の再生状態を確認する間隔です。
     */
    val playedPointInterval
        get() = adInfoConfig.playedPointInterval

    /**
     * Uses the device clock, so the result moves with the clock rather than with serverTime.
     */
    val isOverExpiration: Boolean get() = Date().time >= expirationMs

    fun setExpirationMs(expirationMs: Long) {
        this.expirationMs = expirationMs
    }

    /**
     * Adds each entry's per-country weight into weightTotals. For example, entries {jp:10, en:5}
     * and {jp:20} give jp=30 and en=5. An exception while reading one country is printed and that
     * country is skipped for that entry only.
     */
    fun calcWeightTotal() {
        val totals = weightTotals
        for (oADInfoDetail in adInfoDetailArray) {
            oADInfoDetail.weight?.let { map ->
                for (countryCode in map.keys) {
                    try {
                        oADInfoDetail.weight?.get(countryCode)?.let {
                            val total = if (totals.containsKey(countryCode)) {
                                // The null fallback covers a key that is present but mapped to
                                // null, treating the old total as absent.
                                totals[countryCode]?.plus(it) ?: it
                            } else {
                                it
                            }
                            totals[countryCode] = total
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    // RANDOM is chosen with a probability of hybridRatio / (hybridWaterFall + hybridRatio)
    fun getDeliveryWeightModeForHybrid(): DeliveryWeightMode {
        val waterFall = hybridWaterFall
        val ratio = hybridRatio
        // Example: waterFall 70 and ratio 30 draw from 0..99. The 30 values 0..29 fall below the
        // ratio and pick RANDOM, a 30% chance.
        return if (Random().nextInt((waterFall + ratio).toInt()) < ratio) DeliveryWeightMode.RANDOM
        else DeliveryWeightMode.WATERFALL
    }

    /**
     * Splits the entries by their delivery mode for the chosen country. Entries whose mode for
     * that country is neither WATERFALL nor RANDOM, or is missing, are not put back into
     * adInfoDetailArray.
     */
    fun sortOnHybrid() {
        try {
            val countryCode = Util.countryCodeFromRegion
            val targetCountryCode = if (weightTotals.containsKey(countryCode)) {
                countryCode
            } else {
                "en"
            }

            // Drawn once per call. It decides only which group comes first, not the order inside
            // each group.
            val mode = getDeliveryWeightModeForHybrid()

            val waterFallInfoArray = adInfoDetailArray.filter {
                it.deliveryWeightMode[targetCountryCode] == DeliveryWeightMode.WATERFALL
            }.toMutableList()
            var randomInfoArray = adInfoDetailArray.filter {
                it.deliveryWeightMode[targetCountryCode] == DeliveryWeightMode.RANDOM
            }.toMutableList()

            // The converted list replaces the filtered waterfall order only when it is non-empty.
            // An empty result keeps the filtered order.
            val switchingWaterFall =
                Util.convertSameAdNetworkWeight(waterFallInfoArray)
            if (switchingWaterFall.isNotEmpty()) {
                waterFallInfoArray.clear()
                waterFallInfoArray.addAll(switchingWaterFall)
            }

            // Order the random entries by weighted random selection
            val switching = RandomWeightSelector()
            // Only RANDOM entries with a weight for the target country reach the selector. The
            // list is cleared afterwards, so entries without such a weight drop out.
            randomInfoArray.forEach { entity ->
                entity.weight?.get(targetCountryCode)?.let {
                    switching.add(entity.adNetworkKey, it, entity)
                }
            }

            randomInfoArray.clear()
            if (switching.entityCount > 0) {
                // Refills the random group in the selector's order, skipping any item whose
                // userdata is not an AdInfoDetail.
                switching.sortedList()?.forEach {
                    (it.userdata as? AdInfoDetail)?.let { entity ->
                        randomInfoArray.add(entity)
                    }
                }
            }

            adInfoDetailArray.clear()
            // Example: waterfall [A, B] and random [C] give [A, B, C] for WATERFALL and [C, A, B]
            // for RANDOM.
            if (mode == DeliveryWeightMode.WATERFALL) {
                adInfoDetailArray.addAll(waterFallInfoArray)
                adInfoDetailArray.addAll(randomInfoArray)
            } else {
                adInfoDetailArray.addAll(randomInfoArray)
                adInfoDetailArray.addAll(waterFallInfoArray)
            }

        } catch (e: JSONException) {
        }
    }

    /**
     * Has two exclusive paths. On a test device that has a non-empty order list for appKey, the
     * entries are ordered by that list and logged, and the method returns. Otherwise they are
     * sorted by the country-based comparator. Any exception leaves the list as it was before the
     * failing step.
     */
    fun sortOnWeighting(appKey: String?) {
        try {
            val defaultSdkSetting = CytazoSdk.isTestDevice()
            if (defaultSdkSetting) {
                val orderList = CytazoSdk.getOrderAdNetworkList(appKey)
                if (!orderList.isNullOrEmpty()) {
                    val sorted = adInfoDetailArray.sortedWith(
                        AdInfoDetailComparator(
                            orderList,
                            0
                        )
                    )
                    adInfoDetailArray.clear()
                    adInfoDetailArray.addAll(sorted)

                    LogUtil.i(
                        "cytazo",
                        "---------------------------------------------------------"
                    )
                    LogUtil.i(
                        "cytazo",
                        "Test Mode Order ${CytazoSdk.getAdTypeName(bannerKind)} cytazo_appkey : $appKey"
                    )
                    for (oADInfoDetail in adInfoDetailArray) {
                        LogUtil.i("cytazo", "adnetwork_key : ${oADInfoDetail.adNetworkKey}")
                    }
                    LogUtil.i(
                        "cytazo",
                        "---------------------------------------------------------"
                    )

                    // Returning here skips the country-weight sort entirely, so the test order
                    // stands as the final order.
                    return
                }
            }

            // Same fallback rule as sortOnHybrid: the device country is used only when
            // calcWeightTotal recorded weights for it.
            val countryCode = Util.countryCodeFromRegion
            val targetCountryCode = if (weightTotals.containsKey(countryCode)) {
                countryCode
            } else {
                "en"
            }

            // sortedWith returns a new list and keeps equal elements in their current order. The
            // results are then copied back so the list object itself is kept.
            val sorted = adInfoDetailArray.sortedWith(
                AdInfoDetailComparator(
                    targetCountryCode,
                    1
                )
            )
            adInfoDetailArray.clear()
            adInfoDetailArray.addAll(sorted)
        } catch (e: Exception) {
        }
    }

    /**
     * Copies references for the detail entries, so both instances share the same AdInfoDetail
     * objects. The event map is a new HashMap, so later puts on one instance do not show in the
     * other.
     */
    fun toCopy(adInfo: AdInfo) {
        expirationMs = adInfo.expirationMs
        cycleTime = adInfo.cycleTime
        bannerKind = adInfo.bannerKind
        bgColor = adInfo.bgColor
        transAnimOff = adInfo.transAnimOff

        adInfoDetailArray.clear()
        adInfoDetailArray.addAll(adInfo.adInfoDetailArray)

        adInfoEventMap = HashMap(adInfo.adInfoEventMap)

        // The totals are replaced only when the source has some. An empty source leaves this
        // instance's existing totals untouched.
        adInfo.weightTotals.apply {
            if (isNotEmpty()) {
                weightTotals.clear()
                weightTotals.putAll(this)
            }
        }
    }

    companion object {
        /**
         * Returns null for a null or blank response, or when parsing throws JSONException. Keys
         * not listed below are ignored. Since the keys are read in JSON iteration order, each
         * nested helper sees whatever fields earlier keys have already set.
         */
        fun convertAdInfo(appId: String, response: String?, isTest: Boolean): AdInfo? {
            if (response.isNullOrBlank()) return null

            val info = AdInfo()
            info.appId = appId
            try {
                val jo = JSONObject(response)
                val iterator = jo.keys()
                while (iterator.hasNext()) {
                    // Reset for every key. Branches that leave it null produce no log line.
                    var log: String? = null
                    val key = iterator.next()
                    when (key) {
                        "cycle_time" -> {
                            val cycleTime = kotlin.runCatching {
                                jo.getLong(key)
                            }.getOrDefault(30L)
                            info.cycleTime = cycleTime
                            log = "cycle_time[${info.cycleTime}]"
                        }

                        "banner_kind" -> {
                            // Unlike most keys, this is not wrapped in runCatching. A value that
                            // cannot be read as an int throws JSONException and makes the whole
                            // call return null.
                            info.bannerKind = jo.getInt(key)
                            log = "banner_kind[${info.bannerKind}]"
                        }

                        "events" -> {
                            AdInfoEvent.getAdInfoEvent(appId, info, jo.getString(key))
                        }

                        "config" -> {
                            AdInfoConfig.getAdInfoConfig(info, jo.getString("config"))
                            log = "config[${info.adInfoConfig}]"
                        }

                        "init_settings" -> {
                            AdInfoInitSettings.getAdInfoInitSettings(appId, info, jo.getString(key))
                        }

                        "settings" -> {
                            val settings = jo.getString(key)
                            AdInfoDetail.getAdInfoDetail(appId, info, settings, isTest)
                        }

                        "refresh_config" -> {
                            AdInfoRefreshConfig.getAdInfoRefreshConfig(
                                appId,
                                info,
                                jo.optString(key)
                            )
                        }

                        "bg_color" -> {
                            info.bgColor =
                                kotlin.runCatching { jo.getString(key) }.getOrDefault("ffffff")
                            log = "bg_color[${info.bgColor}]"
                        }

                        "ta_off" -> {
                            val taOff = kotlin.runCatching {
                                jo.getInt(key) == 1
                            }.getOrDefault(false)
                            info.transAnimOff = taOff
                            log = "ta_off[${info.transAnimOff}]"
                        }

                        "next_load_interval" -> {
                            val nextLoadInterval = kotlin.runCatching {
                                jo.getInt(key)
                            }.getOrDefault(3600)
                            // Values below 60 are ignored and the previous value is kept. For
                            // example, 30 leaves the default 3600 in place.
                            if (nextLoadInterval >= 60) info.nextLoadInterval =
                                nextLoadInterval
                            log = "next_load_interval[${info.nextLoadInterval}]"
                        }

                        "rotation_interval" -> {
                            val rotationInterval = kotlin.runCatching {
                                // A bad value keeps the current rotationInterval, which is 60
                                // unless changed earlier.
                                jo.getInt(key)
                            }.getOrDefault(info.rotationInterval)
                            info.rotationInterval = rotationInterval
                            log = "rotation_interval[${info.rotationInterval}]"
                        }

                        "delivery_weight_mode" -> {
                            val deliveryWeightMode = kotlin.runCatching {
                                jo.getInt(key)
                            }.getOrDefault(DeliveryWeightMode.WATERFALL.value)
                            info.deliveryWeightMode = DeliveryWeightMode.fromInt(deliveryWeightMode)
                            log = "delivery_weight_mode[${info.deliveryWeightMode.name}]"
                        }

                        "server_time" -> {
                            val serverTime = kotlin.runCatching {
                                jo.getLong(key)
                            }.getOrDefault(System.currentTimeMillis())
                            info.serverTime = serverTime
                            log = "server_time[${info.serverTime}]"
                        }

                        "info_id" -> {
                            info.infoId = jo.optString("info_id", "")
                        }

                        "event_body_compression" -> {
                            // In test mode the key is ignored, so eventBodyCompression stays 0.
                            // Otherwise only an int value of 1 turns it on.
                            if (!isTest) {
                                val eventBodyCompression = kotlin.runCatching {
                                    jo.getInt(key) == 1
                                }.getOrDefault(false)
                                info.eventBodyCompression = if (eventBodyCompression) 1 else 0
                            }
                        }

                        "initialize_cached_data" -> {
                            // If the conversion throws, the previous value (0 by default) is kept
                            // and is still logged.
                            kotlin.runCatching {
                                info.initializeCachedData =
                                    Util.convertJSONBooleanToInt(jo.get(key), 0, 1, 0)
                            }
                            log = "initialize_cached_data[${info.initializeCachedData}]"
                        }

                        "alternate" -> {
                            val alternate = kotlin.runCatching {
                                jo.getString(key)
                            }.getOrNull().orEmpty()
                            info.alternate = alternate
                            log = "alternate[${info.alternate}]"
                        }

                        "debug_force_stop" -> {
                            // optInt yields 0 when the value is missing or not numeric, so a bad
                            // value clears the flag.
                            val stop = jo.optInt("debug_force_stop")
                            info.debugForceStop = stop
                            log = "debug_force_stop[${info.debugForceStop}]"
                        }

                        "test_mode_force_stop" -> {
                            val stop = jo.optInt("test_mode_force_stop")
                            info.testModeForceStop = stop
                            log = "testModeForceStop[${info.testModeForceStop}]"
                        }

                        "use_info_api" -> {
                            val useInfo = jo.optInt("use_info_api")
                            info.useInfoApi = useInfo
                            log = "useInfoApi[${info.useInfoApi}]"
                        }

                        "info_fallback_duration" -> {
                            val duration = jo.optInt("info_fallback_duration")
                            info.infoFallbackDuration = if (duration > 0) duration else 3600
                            log = "infoFallbackDuration[${info.infoFallbackDuration}]"
                        }

                        "chain_id" -> {
                            info.chainId = jo.optString("chain_id", "")
                        }

                        "hybrid_weight_waterfall" -> {
                            val hybridWaterFall = kotlin.runCatching {
                                jo.getLong(key)
                            }.getOrDefault(100L)
                            info.hybridWaterFall = hybridWaterFall
                            log = "hybrid_water_fall[${info.hybridWaterFall}]"
                        }

                        "hybrid_weight_ratio" -> {
                            val hybridRatio = kotlin.runCatching {
                                jo.getLong(key)
                            }.getOrDefault(0L)
                            info.hybridRatio = hybridRatio
                            log = "hybrid_ratio[${info.hybridRatio}]"
                        }
                    }
                    log?.let {
                        LogUtil.i("cytazo", it)
                    }

                    // load mode 2 uses the config's next load interval
                    if (2 == info.loadMode) {
                        // This check runs after every key, not once at the end. Once config has
                        // set loadMode to 2, any later next_load_interval is overwritten, and the
                        // final value is always the config's.
                        info.nextLoadInterval = info.passiveNextLoadInterval
                    }
                }
                return info
            } catch (e: JSONException) {
                LogUtil.e("cytazo", "JSONException")
                LogUtil.e("cytazo", e)
                // Reports the failure with the exception message and appId before falling through
                // to return null.
                CytazoEventTracker.sendSevereError(
                    null,
                    e.localizedMessage,
                    null, appId, null, null
                )
            }
            // Reached only after a JSONException, since every successful pass returns inside the
            // try.
            return null
        }
    }
}
