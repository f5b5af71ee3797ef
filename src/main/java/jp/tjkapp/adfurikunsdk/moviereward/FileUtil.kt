/*
 * Keeps SDK settings and ad state in the shared preferences object CytazoSdk.filePreferences, and
 * manages cached ad files on disk. Most preference keys are a fixed prefix joined directly to an
 * app ID or user ad ID, so the values for every app sit side by side in one store. Writes go
 * through Editor.apply(). Nearly every method catches and discards exceptions, so a failure shows
 * up only as a default return value or a skipped write. Ad network states are kept both in the
 * in-memory map adnwStateSet and in preferences. Fullscreen ad timestamps are stored per app as
 * one JSON string, which the set*TimeInfo methods read, change and write back.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Environment
import android.os.StatFs
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.io.UnsupportedEncodingException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil.getBoolean
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil.getFloat
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil.getInt
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil.getLong
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil.getString
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil.setBoolean
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil.setFloat
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil.setInt
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil.setLong
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil.setString
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker
import jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.beacon.CytazoRTBBeaconTracker
import jp.tjkapp.adfurikunsdk.moviereward.tracker.rtb.tracking.CytazoRTBTrackingTracker
import org.json.JSONObject

class FileUtil {

    /**
     * The value string is the middle field of each "adnwKey#state#unixTime" entry that
     * saveAdnwState stores.
     */
    enum class AdnwState(val value: String) {
        NOTHING("nothing"),
        INITIALIZING("initializing"),
        LOADING("loading"),
        PLAYING("playing")
    }

    companion object {
        /**
         * In-memory ad network states keyed by app ID, where a null value means the entry was
         * cleared. The map starts empty in each process and is never loaded from preferences;
         * getAdnwStates reads the persisted copy instead.
         */
        private var adnwStates = mutableMapOf<String, Set<String>?>()

        /**
         * Exposes the same map object, not a copy. Assigning a new map replaces the one that
         * saveAdnwState and removeAdnwState read and write.
         */
        var adnwStateSet: MutableMap<String, Set<String>?>
            get() = adnwStates
            set(value) {
                adnwStates = value
            }

        /**
         * Serialises one app's record to JSON, writing each timestamp as epoch milliseconds and
         * leaving out any null one. getFullscreenAdTimeInfo reads a missing field as 0 and turns
         * it back into null. The whole entry is overwritten on every call, and a null or blank
         * appId writes nothing.
         */
        private fun saveFullscreenAdTimeInfo(appId: String?, info: FullscreenAdTimeInfo) {
            if (appId.isNullOrBlank()) {
                return
            }
            try {
                // When the preference store is not yet available, nothing is saved and no error is
                // raised.
                CytazoSdk.filePreferences?.let { prefs ->
                    val eventObj = JSONObject()
                    eventObj.put("last_played_adnetwork_key", info.adnetworkKey)
                    info.playStartTime?.let {
                        eventObj.put("last_impression_time", it.time)
                    }
                    info.finishTime?.let {
                        eventObj.put("last_finish_time", it.time)
                    }
                    info.closeTime?.let {
                        eventObj.put("last_close_time", it.time)
                    }
                    info.playFailTime?.let {
                        eventObj.put("last_play_error_time", it.time)
                    }
                    with(prefs.edit()) {
                        // The key is the prefix followed directly by the app ID with no separator,
                        // so app "A" uses full_screen_ad_time_info then A.
                        putString("full_screen_ad_time_info$appId", eventObj.toString())
                        apply()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * インハウス広告表示用ユーザ広告IDの保存
         */
        fun addInHouseAdUserAdId(userAdId: String) {
            // Copies the stored set into a new HashSet before adding to it, because
            // SharedPreferences requires that the set returned by getStringSet is not modified.
            // Adding an ID that is already present leaves the set unchanged, but it is still
            // rewritten.
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    // インハウスユーザ広告ID一覧
                    val userAdIdSet: MutableSet<String> = HashSet(prefs.getStringSet("inhouse_ad_user_ad_id_set", HashSet()) ?: HashSet())
                    userAdIdSet.add(userAdId)

                    with(prefs.edit()) {
                        putStringSet("inhouse_ad_user_ad_id_set", userAdIdSet)
                        apply()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * キャッシュ、プリファレンスからのデータクリア
         */
        @JvmStatic
        fun clearCacheData() {
            // Pending event data is cleared first, then all preferences, then the download areas,
            // and finally the cytazo cache directory. Any exception stops the sequence at that
            // step, and the later steps are skipped without notice.
            try {
                // 送信待ちLOGデータクリア
                CytazoEventTracker.clearEventData()
                CytazoRTBBeaconTracker.clearEventData()
                CytazoRTBTrackingTracker.clearEventData()
                // プリファレンスのデータをすべて削除する
                CytazoSdk.filePreferences?.edit()?.clear()?.apply()

                // キャッシュ領域の初期化
                val cacheDir = CytazoAdDownloadManager.getAdDownloadPath("rewardad", false)
                // 削除前の件数を確認(デバッグ目的)
                val srcInitDirFiles = cacheDir.listFiles()
                // listFiles() returns null when the directory is missing or unreadable, so the
                // logged count falls back to 0.
                LogUtil.v("cytazo", "before delete cache area content count: ${srcInitDirFiles?.size ?: 0}")
                // Logs only the top-level entries of the area. Files inside subdirectories are
                // deleted below without being logged.
                srcInitDirFiles?.forEach {
                    deleteContentInfoLog(it)
                }
                // The result of deleteRecursively() is not checked; anything it could not remove
                // shows up in the "after" count logged next.
                cacheDir.deleteRecursively()
                // 削除後の件数を確認(デバッグ目的)
                val cacheDirFiles = cacheDir.listFiles()
                LogUtil.v("cytazo", "after delete cache area content count: ${cacheDirFiles?.size ?: 0}")

                //ファイルが保存される領域の初期化
                val fileDir = CytazoAdDownloadManager.getAdDownloadPath("rewardad")
                val srcInitDirFilesFile = fileDir.listFiles()
                LogUtil.v("cytazo", "before delete file area content count: ${srcInitDirFilesFile?.size ?: 0}")
                srcInitDirFilesFile?.forEach {
                    deleteContentInfoLog(it)
                }
                fileDir.deleteRecursively()
                val fileDirFiles = fileDir.listFiles()
                LogUtil.v("cytazo", "after delete file area content count: ${fileDirFiles?.size ?: 0}")

                //rtb
                val rtbInitDir = CytazoAdDownloadManager.getAdDownloadPath("rtb")
                val rtbInitDirFiles = rtbInitDir.listFiles()
                LogUtil.v("cytazo", "before delete rtb area content count: ${rtbInitDirFiles?.size ?: 0}")
                rtbInitDirFiles?.forEach {
                    deleteContentInfoLog(it)
                }
                // Removes the rtb download area the same way as the two areas above, logging
                // before and after.
                rtbInitDir.deleteRecursively()
                val rtbInitDirAfterDeleteFiles = rtbInitDir.listFiles()
                LogUtil.v("cytazo", "after delete rtb area content count: ${rtbInitDirAfterDeleteFiles?.size ?: 0}")

                // キャッシュ領域内のadfurikunディレクトリを削除
                File("${CytazoSdk.appInfo?.cachePath}/cytazo/").deleteRecursively()
            } catch (ignored: Exception) {
            }
        }

        /**
         * A null appId becomes the text "null" in the key template. saveFullscreenAdTimeInfo never
         * writes such a key, so that removal finds nothing.
         */
        fun clearFullscreenAdStatusTime(appId: String?) {
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    with(prefs.edit()) {
                        remove("full_screen_ad_time_info$appId")
                        apply()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * 未削除のキャッシュファイル、ディレクトリ消した時のデバッグログ
         */
        @JvmStatic
        fun deleteContentInfoLog(file: File) {
            // File.lastModified() returns 0 for a missing file, which formats as the epoch start
            // in the default time zone.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            LogUtil.v(
                "cytazo",
                "delete content info - name: ${file.name}, lastModified: ${sdf.format(Date(file.lastModified()))}"
            )
        }

        /**
         * ファイル削除(再帰あり)
         */
        @JvmStatic
        fun deleteFile(path: String): Boolean {
            // Deletes depth-first and stops at the first child that cannot be deleted, returning
            // false and leaving the remaining siblings and the directory in place. Example: a
            // directory holding x and y, where y cannot be deleted, loses x and then returns false
            // with itself and y still present. A path that does not exist returns false, because
            // delete() fails.
            val target = File(path)
            // ディレクトリなら中身を削除
            if (target.isDirectory) {
                // list() returns null on an I/O error. In that case no children are visited, and
                // deleting the still-full directory then fails.
                val lst = target.list()
                lst?.forEach { child ->
                    val childPath = File(target, child).path
                    if (!deleteFile(childPath)) return false
                }
            }
            //  自身を削除
            return target.delete()
        }

        /**
         * Strips the suffix but keeps the prefix: with startsWith "ad_" and suffix ".dat", the
         * name "ad_12.dat" becomes "ad_12".
         */
        fun findMatchingFileNames(context: Context?, startsWith: String, suffix: String): List<String> {
            return findMatchingFiles(context, startsWith, suffix).map { it.name.substring(0, it.name.length - suffix.length) }.toList()
        }

        /**
         * Scans only the top level of the application context's cache directory. Directories are
         * matched too, not just files. A null context gives an empty list, and empty startsWith
         * and suffix strings match every entry.
         */
        fun findMatchingFiles(context: Context?, startsWith: String, suffix: String): List<File> {
            val result = mutableListOf<File>()
            context?.let { ctx ->
                val targetPath = ctx.applicationContext.cacheDir.absolutePath
                val directory = File(targetPath)

                // ディレクトリの存在とディレクトリかどうかの確認
                if (!directory.exists() || !directory.isDirectory) {
                    // This message goes to standard error rather than through LogUtil.
                    System.err.println("指定されたパスが存在しないか、ディレクトリではありません: $targetPath")
                    return result
                }

                // 条件に一致するファイル名を抽出
                directory.listFiles()?.forEach { file ->
                    val fileName = file.name
                    if (fileName.startsWith(startsWith) && fileName.endsWith(suffix)) {
                        result.add(file)
                    }
                }
            }
            // Returns a read-only copy, so later changes to the working list do not affect the
            // caller.
            return result.toList()
        }

        /**
         * 広告詳細ファイル保存先パス取得
         */
        @JvmStatic
        fun getAdInfoDetailFilePath(appId: String, adInfoDetail: AdInfoDetail): String {
            val path = StringBuilder()
            try {
                // The path is <cachePath>/cytazo/<appId>/<adNetworkKey>_<userAdId>.html, in the
                // same per-app directory as the getinfo file.
                path.append(CytazoSdk.appInfo?.cachePath).append("/").append("cytazo").append("/").append(appId).append("/")
            } catch (ignored: Exception) {
            }
            // The file name is adNetworkKey, an underscore, then userAdId. For example, key "6000"
            // with user ad ID "abc" gives "<cachePath>/cytazo/<appId>/6000_abc.html".
            return path.append(adInfoDetail.adNetworkKey).append("_").append(adInfoDetail.userAdId).append(".html").toString()
        }

        /**
         * Creates the tracking ID lazily on first use. When saveAdfTrackingId cannot create one
         * (no current activity), this returns an empty string, and the next call tries again.
         */
        fun getAdfTrackingId(): String {
            var adfTrackingId = getString(CytazoSdk.filePreferences, "adf_tracking_id")
            if (adfTrackingId.isNullOrBlank()) {
                adfTrackingId = saveAdfTrackingId()
            }
            return adfTrackingId
        }

        /**
         * Returns entries in the form "adnwKey#state#unixTime", or an empty set when the store or
         * the key is missing. Under the SharedPreferences contract, callers must not modify the
         * set that comes back.
         */
        fun getAdnwStates(appId: String): Set<String> {
            var states: Set<String>? = null
            CytazoSdk.filePreferences?.let { prefs ->
                states = prefs.getStringSet("adnw_state$appId", HashSet())
            }
            return states ?: HashSet()
        }

        /**
         * 現在利用しているSDKバージョン
         */
        @JvmStatic
        fun getCurrentSdkVersion(): String {
            // Returns an empty string until saveCurrentSdkVersion has run.
            return getString(CytazoSdk.filePreferences, "current_sdk_version", "")
        }

        /**
         * データ領域の空き容量バイト取得
         */
        @JvmStatic
        fun getDataFreeSpace(): Long {
            // Measures the data partition, which holds app-private storage, not external storage.
            val dataDir = Environment.getDataDirectory()
            val statFs = StatFs(dataDir.path)
            val availableBlock = statFs.availableBlocksLong.toInt()
            val blockSize = statFs.blockSizeLong.toInt()
            // Free bytes are available blocks times block size. For example, 1,000,000 blocks of
            // 4096 bytes give 4,096,000,000 bytes.
            return availableBlock.toLong() * blockSize.toLong()
        }

        /**
         * データ領域の空き容量のメガバイト取得
         */
        @JvmStatic
        fun getDataFreeSpaceToMega(): String {
            // The pattern keeps at most two decimals and drops trailing zeros. The separator
            // follows the default locale, so it may be a comma.
            val df = DecimalFormat("#.##")
            // Uses binary megabytes: 4,096,000,000 / 1,048,576 = 3906.25, which is returned as
            // "3906.25MB".
            val dataFree = getDataFreeSpace().toDouble() / (1024 * 1024).toDouble()
            return "${df.format(dataFree)}MB"
        }

        /**
         * ログデータファイルの最大容量
         */
        @JvmStatic
        fun getEventMaxFileSize(): Float {
            // 初期値1.0を設定
            return getFloat(CytazoSdk.filePreferences, "event_max_file_size", 1.0f)
        }

        /**
         * キュー保存する最大数
         */
        @JvmStatic
        fun getEventMaxQueueingSize(): Int {
            // 初期値500を設定
            return getInt(CytazoSdk.filePreferences, "max_queuing_event_count", 500)
        }

        /**
         * filler.html保存先パス取得
         */
        @JvmStatic
        fun getFillerFilePath(context: Context, appId: String): String {
            val path = StringBuilder()
            try {
                // This uses the given context's cache directory rather than
                // CytazoSdk.appInfo.cachePath.
                path.append(context.cacheDir.path).append("/").append("cytazo").append("/").append(appId).append("/")
            } catch (ignored: Exception) {
            }
            // Produces "<context cacheDir>/cytazo/<appId>/filler.html". The directory is not
            // created here; saveStringFile creates missing parent directories when it writes.
            return path.append("filler.html").toString()
        }

        /**
         * Returns null for a blank appId, a missing preference store, or stored text that is not
         * valid JSON (the parse exception is swallowed). When nothing has been stored yet, it
         * returns a record with an empty network key and all times null, not null.
         */
        fun getFullscreenAdTimeInfo(appId: String?): FullscreenAdTimeInfo? {
            if (appId.isNullOrBlank()) {
                return null
            }
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    val jsonStr = prefs.getString("full_screen_ad_time_info$appId", "") ?: ""
                    val eventObj = if (jsonStr.isNotBlank()) {
                        JSONObject(jsonStr)
                    } else {
                        JSONObject()
                    }
                    // 前回再生済みのアドネットワークキー
                    val lastPlayedAdnwKey = eventObj.optString("last_played_adnetwork_key", "")
                    // 最後にインプレッションした日時
                    val impressionTime = eventObj.optLong("last_impression_time", 0)
                    // 全画面広告再生完了時のタイムスタンプ
                    val finishTime = eventObj.optLong("last_finish_time", 0)
                    // 全画面広告閉じた時のタイムスタンプ
                    var closeTime = eventObj.optLong("last_close_time", 0)
                    // 再生失敗時のタイムスタンプ
                    var playFailedTime = eventObj.optLong("last_play_error_time", 0)
                    var impressionDate:Date? = null
                    // A stored time of 0 or less, including the 0 used for a missing field, is
                    // treated as "not recorded".
                    if (impressionTime > 0) {
                        impressionDate = Date(impressionTime)
                    }
                    var finishDate:Date? = null
                    if (finishTime > 0) {
                        finishDate = Date(finishTime)
                    }
                    var closeDate:Date? = null
                    if (closeTime > 0) {
                        closeDate = Date(closeTime)
                    }
                    var playFailedDate:Date? = null
                    if (playFailedTime > 0) {
                        playFailedDate = Date(playFailedTime)
                    }

                    // This return exits the whole function from inside the let lambda, so the null
                    // below is reached only when the preferences are missing or an exception was
                    // thrown.
                    return FullscreenAdTimeInfo(lastPlayedAdnwKey, impressionDate, finishDate, closeDate, playFailedDate)
                }
            } catch (ignored: Exception) {
            }
            return null
        }

        /**
         * cytazo_getinfo.dat保存先パス取得
         */
        @JvmStatic
        fun getGetInfoFilePath(appId: String): String {
            val path = StringBuilder()
            try {
                path.append(CytazoSdk.appInfo?.cachePath).append("/").append("cytazo").append("/").append(appId).append("/")
            } catch (ignored: Exception) {
            }
            // Lives in the same per-app directory as the detail HTML files:
            // "<cachePath>/cytazo/<appId>/cytazo_getinfo.dat".
            return path.append("cytazo_getinfo.dat").toString()
        }

        /**
         * 取得時間取得
         */
        @JvmStatic
        fun getGetInfoUpdateTime(appId: String): Long {
            // Returns 0 when no time has been saved for this app.
            return getLong(CytazoSdk.filePreferences, "ad_last_time_$appId", 0)
        }

        /**
         * インハウス広告表示頻度取得
         */
        fun getInHouseAdFrequency(userAdId: String): Int {
            // The counter key is the prefix joined directly to the user ad ID. It is 0 until
            // incrementInHouseAdFrequency first runs for that ID.
            return getInt(CytazoSdk.filePreferences, "inhouse_ad_frequency$userAdId", 0)
        }

        /**
         * インハウス広告最終表示日時
         */
        fun getInHouseAdLastImpDate(): String {
            return getString(CytazoSdk.filePreferences, "inhouse_ad_last_imp_date")
        }

        /**
         * Info Api のフォールバック有効時間取得
         */
        @JvmStatic
        fun getInfoApiFallbackTime(appId: String): Long {
            // This is the absolute expiry in epoch milliseconds written by
            // saveInfoApiFallbackTime, not a duration. It is 0 when unset or after
            // removeInfoApiFallbackTime.
            return getLong(CytazoSdk.filePreferences, "info_api_fallback_time$appId", 0)
        }

        /**
         * グロースマーケティングイベント用エンドポイントの取得
         */
        @JvmStatic
        fun getLaunchEventUrl(appId: String): String {
            return getString(CytazoSdk.filePreferences, "launch_event_url$appId")
        }

        /**
         * 広告再生頻度
         */
        @JvmStatic
        fun getPlaybackFrequency(appId: String?): Int {
            // The stored JSON holds a date value from Util.getFrequencyDate and a count. The count
            // is returned while the current date value is not greater than the stored one. For
            // example, stored date 100 with count 3 returns 3 when the current value is 100. When
            // the current value is 101, the entry is deleted and 0 is returned.
            if (appId.isNullOrBlank()) {
                return 0
            }
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    val jsonStr = prefs.getString("playback_frequency$appId", "") ?: ""
                    if (jsonStr.isNotBlank()) {
                        val eventObj = JSONObject(jsonStr)
                        val nowDate = Util.getFrequencyDate()
                        val oldDate = eventObj.optInt("date", 0)
                        // This read accepts any stored date at or after the current one, while
                        // savePlaybackFrequency adds to the count only on an exact match.
                        if (nowDate <= oldDate) {
                            return eventObj.optInt("count", 0)
                        } else {
                            // 積算日時が過ぎていた場合は集計情報を削除する
                            with(prefs.edit()) {
                                remove("playback_frequency$appId")
                                apply()
                            }
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
            return 0
        }

        /**
         * 広告再生頻度のインターバル種類
         */
        @JvmStatic
        fun getPlaybackFrequencyInterval(appId: String?): Int {
            // Same rule as getPlaybackFrequency, applied to the separate
            // playback_frequency_interval key.
            if (appId.isNullOrBlank()) {
                return 0
            }
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    val jsonStr = prefs.getString("playback_frequency_interval$appId", "") ?: ""
                    if (jsonStr.isNotBlank()) {
                        val eventObj = JSONObject(jsonStr)
                        val nowDate = Util.getFrequencyDate()
                        val oldDate = eventObj.optInt("date", 0)
                        if (nowDate <= oldDate) {
                            return eventObj.optInt("count", 0)
                        } else {
                            // 積算日時が過ぎていた場合は集計情報を削除する
                            with(prefs.edit()) {
                                remove("playback_frequency_interval$appId")
                                apply()
                            }
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
            return 0
        }

        @JvmStatic
        fun getRemainQueuePercentage(): Int {
            // 初期値50%を設定
            return getInt(CytazoSdk.filePreferences, "event_remain_queue_percentage", 50)
        }

        @JvmStatic
        fun getResendMinInterval(): Int {
            // 初期値3600秒(1時間)を設定
            return getInt(CytazoSdk.filePreferences, "event_resend_min_interval", 3600)
        }

        @JvmStatic
        fun getRetryCountForRemove(): Int {
            // 初期値100を設定
            return getInt(CytazoSdk.filePreferences, "event_retry_count_for_remove", 100)
        }

        /**
         * セッションIDの取得
         */
        fun getSessionId(appId: String): String {
            return getString(CytazoSdk.filePreferences, "session_id$appId", "")
        }

        /**
         * グロースマーケティングイベント送信失敗時のエンドポイント取得
         */
        @JvmStatic
        fun getSevereEventUrl(appId: String): String {
            // Builds the key with + rather than a template, but the resulting string is the same
            // one that removeSevereEventUrl deletes.
            return getString(CytazoSdk.filePreferences, "severe_event_url" + appId)
        }

        /**
         * インハウス広告表示頻度加算
         */
        @Synchronized
        fun incrementInHouseAdFrequency(userAdId: String) {
            try {
                // 最終表示日時の保存
                saveInHouseAdLastImpDate()
                val count = getInt(CytazoSdk.filePreferences, "inhouse_ad_frequency" + userAdId, 0)
                setInt(CytazoSdk.filePreferences, "inhouse_ad_frequency" + userAdId, count + 1)
                // インハウス広告表示用ユーザ広告IDの保存
                addInHouseAdUserAdId(userAdId)
            } catch (ignored: Exception) {
            }
        }

        /**
         * 自動ロードモードのキャッシュ対象アプリIDかどうか
         */
        @JvmStatic
        fun isAdfAutoLoadModeCacheFlg(appId: String): Boolean {
            // Returns false when the store is missing or the app was never added by
            // saveAdfAutoLoadModeCache.
            var appIds: Set<String>? = null
            CytazoSdk.filePreferences?.let { prefs ->
                appIds = prefs.getStringSet("adf_auto_load_mode_cache", HashSet())
            }
            return appIds?.contains(appId) ?: false
        }

        @JvmStatic
        fun isAdfCrashFlg(appId: String?): Boolean {
            // A null or blank app ID is never flagged, matching saveAdfCrashFlg, which refuses to
            // store one.
            if (appId.isNullOrBlank()) {
                return false
            }
            var appIds: Set<String>? = null
            CytazoSdk.filePreferences?.let { prefs ->
                appIds = prefs.getStringSet("adf_crash_flg", HashSet())
            }
            return appIds?.contains(appId) ?: false
        }

        /**
         * グロースマーケティングイベント入り口の判定
         */
        @JvmStatic
        fun isLaunchEventValid(appId: String): Boolean? {
            // Acts as a three-state value: null when never saved, true for a stored "true" in any
            // letter case, and false for any other stored text.
            val valid = getString(CytazoSdk.filePreferences, "launch_event_valid$appId")
            return if (valid.isNotBlank()) {
                valid.toBoolean()
            } else {
                null
            }
        }

        /**
         * 1つ前のバージョンでのInfo API使用有無
         */
        @JvmStatic
        fun isPreviousVersionUseInfoApi(appId: String): Boolean {
            return getBoolean(CytazoSdk.filePreferences, "previous_version_is_use_info_api$appId")
        }

        /**
         * RTB広告再生済みコンテンツIDの判定
         */
        @JvmStatic
        fun isRTBAdPlayedContentId(appId: String, contentId: String): Boolean {
            // Only one played content ID is kept per app, and each save replaces the previous one.
            // The comparison is exact and case-sensitive.
            val playingContentId = getString(CytazoSdk.filePreferences, "rtb_ad_played_content_id$appId", "")
            return contentId == playingContentId
        }

        /**
         * グロースマーケティングイベント送信失敗時の機能可否
         */
        @JvmStatic
        fun isSevereEventValid(appId: String): Boolean? {
            val valid = getString(CytazoSdk.filePreferences, "severe_event_valid" + appId)
            return if (valid.isNotBlank()) {
                valid.toBoolean()
            } else {
                null
            }
        }

        /**
         * Info Api の使用有無の取得
         */
        @JvmStatic
        fun isUseInfoApi(appId: String): Boolean {
            return getBoolean(CytazoSdk.filePreferences, "is_use_info_api$appId", false)
        }

        /**
         * 設定値読み込み
         *
         * @param path 読み込むパス
         * @return 読み込み文字列
         */
        @JvmStatic
        fun loadStringFile(path: String): String {
            // ファイルが存在しない場合は抜ける。
            val file = File(path)
            if (!file.exists()) {
                return ""
            }


            // 1ファイル読み込み
            var data = ""
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(
                    InputStreamReader(
                        FileInputStream(file), "UTF-8"
                    )
                )
                val buffer = StringBuilder()
                // readLines() loads the whole file into memory. Leading and trailing spaces on
                // kept lines are preserved.
                reader.readLines().forEach { line ->
                    if (line.isNotBlank()) {
                        buffer.append(line)
                    }
                }
                data = buffer.toString()
            } catch (e: FileNotFoundException) {
            } catch (e: UnsupportedEncodingException) {
            } catch (e: IOException) {
            } finally {
                // Closing the BufferedReader also closes the InputStreamReader and FileInputStream
                // it wraps.
                try {
                    reader?.close()
                } catch (ignored: IOException) {
                }
            }
            return data
        }

        /**
         * 自動ロードモードのキャッシュ対象アプリIDの削除
         */
        fun removeAdfAutoLoadModeCache(appId: String) {
            // Copies the stored set, removes the app ID and writes the set back. An app ID that is
            // not present leaves the contents unchanged.
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    val appIds: MutableSet<String> = HashSet(prefs.getStringSet("adf_auto_load_mode_cache", HashSet()) ?: HashSet())
                    appIds.remove(appId)
                    with(prefs.edit()) {
                        putStringSet("adf_auto_load_mode_cache", appIds)
                        apply()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        fun removeAdfCrashFlg(appId: String?) {
            try {
                // A null or blank ID returns early, before the store is touched.
                if (appId.isNullOrBlank()) {
                    return
                }
                CytazoSdk.filePreferences?.let { prefs ->
                    val appIds: MutableSet<String> = HashSet(prefs.getStringSet("adf_crash_flg", HashSet()) ?: HashSet())
                    appIds.remove(appId)
                    with(prefs.edit()) {
                        putStringSet("adf_crash_flg", appIds)
                        apply()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * Clears both copies of the state. The in-memory entry is set to null rather than removed,
         * so saveAdnwState starts a fresh LinkedHashSet for it. Neither copy changes when the
         * preference store is missing.
         */
        fun removeAdnwState(appId: String) {
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    with(prefs.edit()) {
                        remove("adnw_state$appId")
                        apply()
                    }
                    adnwStateSet[appId] = null
                }
            } catch (e: Exception) {
                return
            }
        }

        /**
         * インハウス広告表示用ユーザ広告ID一覧と各表示頻度の削除
         */
        fun removeAllInHouseAdUserAdId() {
            // Deletes the frequency counter of every ID recorded in the set, with one apply per
            // ID, and then deletes the set itself.
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    val userAdIdSet: Set<String> = prefs.getStringSet("inhouse_ad_user_ad_id_set", HashSet()) ?: HashSet()
                    userAdIdSet.forEach {
                        removeInHouseAdFrequency(it)
                    }
                    with(prefs.edit()) {
                        remove("inhouse_ad_user_ad_id_set")
                        apply()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * インハウス広告表示頻度削除
         */
        fun removeInHouseAdFrequency(userAdId: String) {
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    with(prefs.edit()) {
                        remove("inhouse_ad_frequency" + userAdId)
                        apply()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * インハウス広告最終表示日時削除
         */
        fun removeInHouseAdLastImpDate() {
            // Clearing the last impression date also clears every per-ID counter and the ID set,
            // through removeAllInHouseAdUserAdId.
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    with(prefs.edit()) {
                        remove("inhouse_ad_last_imp_date")
                        apply()
                    }
                    removeAllInHouseAdUserAdId()
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * Info Api のフォールバック情報の削除
         */
        @JvmStatic
        fun removeInfoApiFallbackTime() {
            // Acts on every app at once: matching keys are collected first and removed afterwards,
            // so the map from prefs.all is not read while it is being edited. The
            // info_api_fallback_duration keys do not contain this substring and are kept.
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    prefs.all?.let { all ->
                        val keys: MutableList<String> = mutableListOf()
                        all.keys.forEach { key ->
                            if (key.contains("info_api_fallback_time")) {
                                keys.add(key)
                            }
                        }
                        keys.forEach { key ->
                            with(prefs.edit()) {
                                remove(key)
                                apply()
                            }
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * グロースマーケティングイベント用エンドポイントの削除
         */
        fun removeLaunchEventUrl(appId: String) {
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    with(prefs.edit()) {
                        remove("launch_event_url$appId")
                        apply()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * 広告再生頻度関連の情報削除
         */
        @JvmStatic
        fun removePlaybackFrequencyInfo() {
            // Any key containing "playback_frequency" already covers the interval keys, so both
            // kinds are removed for every app.
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    prefs.all?.let { all ->
                        val keys: MutableList<String> = mutableListOf()
                        all.keys.forEach { key ->
                            if (key.contains("playback_frequency") ||
                                key.contains("playback_frequency_interval")) {
                                keys.add(key)
                            }
                        }
                        keys.forEach { key ->
                            with(prefs.edit()) {
                                remove(key)
                                apply()
                            }
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * 1つ前のバージョンでのInfo API使用有無の削除
         */
        @JvmStatic
        fun removePreviousVersionUseInfoApi(appId: String) {
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    with(prefs.edit()) {
                        remove("previous_version_is_use_info_api$appId")
                        apply()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * グロースマーケティングイベント送信失敗時のエンドポイントの削除
         */
        fun removeSevereEventUrl(appId: String) {
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    with(prefs.edit()) {
                        remove("severe_event_url$appId")
                        apply()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * use_info_apiの削除
         * trueだったキーは previous_version_ を付けたキーで true として保存する
         */
        @JvmStatic
        fun removeUseInfoApi() {
            // Moves each app's Info API flag into its "previous version" form. Every key
            // containing "is_use_info_api" is removed, and each one that held true is written back
            // as true under the same key with the "previous_version_" prefix. For example, a true
            // "is_use_info_apiA" becomes "previous_version_is_use_info_apiA", which
            // isPreviousVersionUseInfoApi("A") reads.
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    val targetKeys = mutableListOf<String>()
                    val appIdKeys = prefs.all?.let { all ->
                        all.keys.filter { it.contains("is_use_info_api") }
                    }
                    appIdKeys?.forEach { key ->
                        // trueかどうかの判定
                        if (getBoolean(CytazoSdk.filePreferences, key, false)) {
                            targetKeys.add(key)
                        }
                        with(prefs.edit()) {
                            remove(key)
                            apply()
                        }
                    }
                    targetKeys.forEach { key ->
                        with(prefs.edit()) {
                            setBoolean(prefs, "previous_version_$key", true)
                            apply()
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * 自動ロードモードのキャッシュ対象アプリIDの保存
         */
        fun saveAdfAutoLoadModeCache(appId: String) {
            // Copies the stored set, adds the app ID and writes it back. Adding an ID that is
            // already present changes nothing.
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    val appIds: MutableSet<String> = HashSet(prefs.getStringSet("adf_auto_load_mode_cache", HashSet()) ?: HashSet())
                    appIds.add(appId)
                    with(prefs.edit()) {
                        putStringSet("adf_auto_load_mode_cache", appIds)
                        apply()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * クラッシュフラグアプリID保存
         */
        @JvmStatic
        fun saveAdfCrashFlg(appId: String?) {
            // A null or blank app ID is not recorded.
            try {
                if (appId.isNullOrBlank()) {
                    return
                }
                CytazoSdk.filePreferences?.let { prefs ->
                    val appIds: MutableSet<String> = HashSet(prefs.getStringSet("adf_crash_flg", HashSet()) ?: HashSet())
                    appIds.add(appId)
                    with(prefs.edit()) {
                        putStringSet("adf_crash_flg", appIds)
                        apply()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * Every successful call creates a new random UUID string and overwrites the stored one.
         * When there is no current activity, nothing is stored and an empty string is returned.
         */
        @JvmStatic
        fun saveAdfTrackingId(): String {
            if (CytazoSdk.currentActivity != null) {
                val trackingId = UUID.randomUUID().toString()
                setString(CytazoSdk.filePreferences, "adf_tracking_id", trackingId)
                return trackingId
            } else {
                return ""
            }
        }

        /**
         * AdNetworkの状態
         * 現在のAdNetworkの状態を保存
         */
        @Synchronized
        fun saveAdnwState(appId: String, adnwKey: String, state: AdnwState) {
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    if (adnwStateSet[appId] == null) {
                        adnwStateSet[appId] = LinkedHashSet()
                    }

                    // toMutableSet() copies the filtered entries into a new LinkedHashSet, keeping
                    // insertion order. The early return of the let runs only if the map entry is
                    // null when read here.
                    val states = adnwStateSet[appId]?.filterNot {
                        it.startsWith("$adnwKey#")
                    }?.toMutableSet() ?: return@let

                    val unixTime = Util.getUNIXTime()

                    // アドネットワークの状態
                    states.add("$adnwKey#${state.value}#$unixTime")
                    with(prefs.edit()) {
                        putStringSet("adnw_state$appId", states)
                        apply()
                    }
                    // Stores the new set in memory so the next call builds on it, keeping it
                    // identical to what was just persisted.
                    adnwStateSet[appId] = states
                }
            } catch (e: Exception) {
                return
            }
        }

        /**
         * 現在利用しているSDKのバージョン保存
         */
        @JvmStatic
        fun saveCurrentSdkVersion() {
            // Writes the version literal fixed in this code; getCurrentSdkVersion returns that
            // text afterwards.
            setString(CytazoSdk.filePreferences, "current_sdk_version", "4.3.0")
        }

        /**
         * ログデータファイルの最大容量
         */
        @JvmStatic
        fun saveEventMaxFileSize(size:Float) {
            setFloat(CytazoSdk.filePreferences, "event_max_file_size", size)
        }

        /**
         * キュー保存する最大数
         */
        @JvmStatic
        fun saveEventMaxQueueingSize(size: Int) {
            setInt(CytazoSdk.filePreferences, "max_queuing_event_count", size)
        }

        /**
         * 取得時間保存
         */
        @JvmStatic
        fun saveGetInfoUpdateTime(appId: String, updateTime: Long) {
            setLong(CytazoSdk.filePreferences, "ad_last_time_$appId", updateTime)
        }

        /**
         * インハウス広告最終表示日時
         */
        fun saveInHouseAdLastImpDate() {
            try {
                val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                val dateStr = sdf.format(Date())
                setString(CytazoSdk.filePreferences, "inhouse_ad_last_imp_date", dateStr)
            } catch (ignored: Exception) {
            }
        }

        /**
         * Info Api のフォールバック有効期間保存
         */
        @JvmStatic
        fun saveInfoApiFallbackDuration(appId: String, fallbackDuration: Int?) {
            // A null duration is stored as 3600. saveInfoApiFallbackTime treats the value as
            // seconds.
            setInt(CytazoSdk.filePreferences, "info_api_fallback_duration$appId", fallbackDuration ?: 3600)
        }

        /**
         * Info Api のフォールバック有効時間の保存
         */
        @JvmStatic
        fun saveInfoApiFallbackTime(appId: String) {
            // The expiry is now plus duration × 1000 ms, and the 1000L literal makes the product a
            // Long. For example, a duration of 3600 with the clock at 1,000,000 ms gives
            // 4,600,000.
            val fallbackDuration = getInt(CytazoSdk.filePreferences, "info_api_fallback_duration$appId", 3600)
            setLong(CytazoSdk.filePreferences, "info_api_fallback_time$appId", System.currentTimeMillis() + fallbackDuration * 1000L)
        }

        /**
         * グロースマーケティングイベント用エンドポイントの保存
         */
        @JvmStatic
        fun saveLaunchEventUrl(appId: String, url: String) {
            setString(CytazoSdk.filePreferences, "launch_event_url$appId", url)
        }

        /**
         * グロースマーケティングイベント入り口の判定
         */
        @JvmStatic
        fun saveLaunchEventValid(appId: String, valid: Boolean) {
            // Stored as the text "true" or "false" so that isLaunchEventValid can tell an unset
            // flag from false.
            setString(CytazoSdk.filePreferences, "launch_event_valid$appId", valid.toString())
        }

        /**
         * 広告再生頻度
         */
        @JvmStatic
        fun savePlaybackFrequency(appId: String?) {
            // The count resets to 1 whenever the stored date differs from the current one, whether
            // earlier or later. For example, stored date 7 with count 2 becomes count 3 on date 7,
            // but count 1 on date 8.
            if (appId.isNullOrBlank()) {
                return
            }
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    val eventObj = JSONObject()
                    val nowData = Util.getFrequencyDate()
                    var counter = 1
                    val jsonStr = prefs.getString("playback_frequency$appId", "") ?: ""
                    if (jsonStr.isNotBlank()) {
                        val oldObj = JSONObject(jsonStr)
                        val oldData = oldObj.optInt("date", 0)
                        if (nowData == oldData) {
                            counter = oldObj.optInt("count", 0) + 1
                        }
                    }
                    eventObj.put("date", nowData)
                    eventObj.put("count", counter)
                    with(prefs.edit()) {
                        putString("playback_frequency$appId", eventObj.toString())
                        apply()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * 広告再生頻度のインターバル種類
         */
        @JvmStatic
        fun savePlaybackFrequencyInterval(appId: String?) {
            // Uses the same counting rule as savePlaybackFrequency, under the interval key.
            if (appId.isNullOrBlank()) {
                return
            }
            try {
                CytazoSdk.filePreferences?.let { prefs ->
                    val eventObj = JSONObject()
                    val nowData = Util.getFrequencyDate()
                    var counter = 1
                    val jsonStr = prefs.getString("playback_frequency_interval$appId", "") ?: ""
                    if (jsonStr.isNotBlank()) {
                        val oldObj = JSONObject(jsonStr)
                        val oldData = oldObj.optInt("date", 0)
                        if (nowData == oldData) {
                            counter = oldObj.optInt("count", 0) + 1
                        }
                    }
                    eventObj.put("date", nowData)
                    eventObj.put("count", counter)
                    with(prefs.edit()) {
                        putString("playback_frequency_interval$appId", eventObj.toString())
                        apply()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * RTB広告再生済みコンテンツIDの保存
         */
        @JvmStatic
        fun saveRTBAdPlayedContentId(appId: String, contentId: String) {
            setString(CytazoSdk.filePreferences, "rtb_ad_played_content_id$appId", contentId)
        }

        /**
         * キューに残す再送待ちログの割合
         */
        @JvmStatic
        fun saveRemainQueuePercentage(percent: Int) {
            setInt(CytazoSdk.filePreferences, "event_remain_queue_percentage", percent)
        }

        @JvmStatic
        fun saveResendMinInterval(minInterval: Int) {
            setInt(CytazoSdk.filePreferences, "event_resend_min_interval", minInterval)
        }

        @JvmStatic
        fun saveRetryCountForRemove(count: Int) {
            setInt(CytazoSdk.filePreferences, "event_retry_count_for_remove", count)
        }

        /**
         * セッションIDの保存
         */
        fun saveSessionId(appId: String, sessionId: String) {
            setString(CytazoSdk.filePreferences, "session_id$appId", sessionId)
        }

        /**
         * グロースマーケティングイベント送信失敗時のエンドポイントの保存
         */
        @JvmStatic
        fun saveSevereEventUrl(appId: String, url: String) {
            setString(CytazoSdk.filePreferences, "severe_event_url" + appId, url)
        }

        /**
         * グロースマーケティングイベント送信失敗時の機能可否
         */
        @JvmStatic
        fun saveSevereEventValid(appId: String, valid: Boolean) {
            setString(CytazoSdk.filePreferences, "severe_event_valid" + appId, valid.toString())
        }

        /**
         * 設定値保存
         *
         * @param path 保存先
         * @param str  保存文字列
         */
        @JvmStatic
        fun saveStringFile(path: String, str: String) {
            // An empty path or empty content writes nothing, so an existing file is left as it
            // was. Missing parent directories are created. An existing file is truncated by
            // FileOutputStream. PrintWriter does not throw on write errors, so a failed write
            // produces no signal.
            if (path.isEmpty() || str.isEmpty()) {
                return
            }

            val file = File(path)
            val dir = file.parentFile

            if (dir != null && !dir.exists()) {
                dir.mkdirs()
            }

            var writer: PrintWriter? = null
            try {
                writer = PrintWriter(OutputStreamWriter(FileOutputStream(file), "UTF-8"))
                writer.write(str)
            } catch (e: FileNotFoundException) {
            } catch (e: UnsupportedEncodingException) {
            } finally {
                writer?.close()
            }
        }

        /**
         * Info Api の使用有無の保存
         */
        @JvmStatic
        fun saveUseInfoApi(appId: String, use: Boolean) {
            setBoolean(CytazoSdk.filePreferences, "is_use_info_api$appId", use)
        }

        /**
         * Updates the record only when it exists and its network key equals adnwKey. A null
         * adnwKey never matches, because the stored key is never null. On a mismatch, only a
         * warning is logged and nothing is written.
         */
        fun setCloseTimeInfo(appId: String?, adnwKey: String?) {
            val timeInfo = getFullscreenAdTimeInfo(appId)
            // 再生したアドネットワークが一緒の場合のみ処理が有効
            if (timeInfo != null && timeInfo.adnetworkKey == adnwKey) {
                timeInfo.closeTime = Date()
                saveFullscreenAdTimeInfo(appId, timeInfo)
            } else {
                LogUtil.w("cytazo", "Not found play start time info")
            }
        }

        /**
         * Stamps the finish time under the same matching rule as setCloseTimeInfo.
         */
        fun setPlayCompleteTimeInfo(appId: String?, adnwKey: String?) {
            val timeInfo = getFullscreenAdTimeInfo(appId)
            // 再生したアドネットワークが一緒の場合のみ処理が有効
            if (timeInfo != null && timeInfo.adnetworkKey == adnwKey) {
                timeInfo.finishTime = Date()
                saveFullscreenAdTimeInfo(appId, timeInfo)
            } else {
                LogUtil.w("cytazo", "Not found play start time info")
            }
        }

        /**
         * On a match, adds the failure time to the existing record. Otherwise it replaces the
         * record with a new one holding only this network key and the failure time, so any earlier
         * start, finish and close times are dropped.
         */
        fun setPlayFailTimeInfo(appId: String?, adnwKey: String?) {
            val timeInfo = getFullscreenAdTimeInfo(appId)
            // 再生したアドネットワークが一緒の場合のみ処理が有効
            if (timeInfo != null && timeInfo.adnetworkKey == adnwKey) {
                timeInfo.playFailTime = Date()
                saveFullscreenAdTimeInfo(appId, timeInfo)
            } else {
                clearFullscreenAdStatusTime(appId)
                val newInfo = FullscreenAdTimeInfo(adnwKey ?: "")
                newInfo.playFailTime = Date()
                saveFullscreenAdTimeInfo(appId, newInfo)
            }
        }

        /**
         * Always starts a new record, discarding all earlier timestamps. The key stored here is
         * the one the close, complete and fail methods must match; a null key is stored as an
         * empty string.
         */
        fun setPlayStartTimeInfo(appId: String?, adnwKey: String?) {
            val newInfo = FullscreenAdTimeInfo(adnwKey ?: "")
            newInfo.playStartTime = Date()
            saveFullscreenAdTimeInfo(appId, newInfo)
        }

        /**
         * The fields are mutable so the set methods can change a loaded record before saving it
         * back. Null times are left out of the stored JSON.
         */
        data class FullscreenAdTimeInfo(
            var adnetworkKey: String,
            var playStartTime: Date? = null,
            var finishTime: Date? = null,
            var closeTime: Date? = null,
            var playFailTime: Date? = null,
        )
    }
}
