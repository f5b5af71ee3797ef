/*
 * Static helpers for the ad SDK: dp and px conversion, screen and player size fitting,
 * aspect-ratio boxes for native ads, network checks, launching a browser, reading manifest
 * metadata, ordering ad details by country weight, cutting strings to a byte budget, and filtering
 * events by level. Everything sits in a companion object, and most members carry @JvmStatic so
 * Java can call them as static methods. No mutable state is kept here. countryCodeFromRegion reads
 * the configured region on every access, and the sort in convertSameAdNetworkWeight calls it on
 * every comparison.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Insets
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker

internal class Util {
    companion object {

        /**
         * Overwrites any padding the view already had with the system bar insets. It returns the
         * same insets object, so nothing is consumed.
         */
        private fun applySystemBarPadding(v: View, insets: WindowInsets): WindowInsets {
            val systemBarInsets = insets.getInsets(WindowInsets.Type.systemBars())
            v.setPadding(
                systemBarInsets.left,
                systemBarInsets.top,
                systemBarInsets.right,
                systemBarInsets.bottom
            )
            return insets
        }

        /**
         * The WindowInsetsCompat variant of the same padding rule. It is installed below API R.
         */
        private fun applySystemBarPaddingCompat(
            v: View,
            insets: WindowInsetsCompat
        ): WindowInsetsCompat {
            val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBarInsets.left,
                systemBarInsets.top,
                systemBarInsets.right,
                systemBarInsets.bottom
            )
            return insets
        }

        /**
         * A null context gives a fixed 480x270 px holder whatever sizes were passed in. Otherwise
         * each non-positive side is replaced on its own: a width of 0 becomes 160dp and a height
         * of 0 becomes 90dp. For example, width 0 and height 200 at density 2 give 320x200.
         */
        @JvmStatic
        fun createViewHolder(context: Context?, width: Int, height: Int): CytazoViewHolder {
            var baseW = width
            var baseH = height
            if (context == null) {
                baseW = 480
                baseH = 270
            } else if (baseW <= 0 || baseH <= 0) {
                if (baseW <= 0) {
                    baseW = GlossomAdsUtils.convertDpToPixel(context, 160).toInt()
                }
                if (baseH <= 0) {
                    baseH = GlossomAdsUtils.convertDpToPixel(context, 90).toInt()
                }
            }
            return CytazoViewHolder(baseW, baseH)
        }

        /**
         * dp を px に変換
         */
        @JvmStatic
        fun convertDpToPx(context: Context?, dp: Int): Int {
            // Returns 0 if the context, resources or metrics are null. The result is truncated,
            // not rounded: 7dp at density 1.5 is 10.5, which becomes 10.
            if (context == null) {
                return 0
            }

            val res = context.resources
            if (res == null) {
                return 0
            }

            val metrics = res.displayMetrics
            if (metrics == null) {
                return 0
            }

            return (dp * metrics.density).toInt()
        }

        /**
         * 国コードのweightが高い順に
         * AdInfoDetailデータを並べ替える
         * （同じweightの場合は表示開始時刻で比較）
         */
        @JvmStatic
        fun convertSameAdNetworkWeight(targetList: List<AdInfoDetail>) : ArrayList<AdInfoDetail> {
            // Returns a new list and leaves the input alone. An empty input, or an exception
            // thrown while sorting, gives an empty list.
            val sortedAdInfoList: ArrayList<AdInfoDetail> = ArrayList<AdInfoDetail>()
            try {
                if (targetList.size > 0) {
                    sortedAdInfoList.addAll(targetList.sortedWith(Comparator { detail1, detail2 ->
                        val weight1 = detail1.weight?.get(countryCodeFromRegion) ?: 0
                        val weight2 = detail2.weight?.get(countryCodeFromRegion) ?: 0
                        // The order is descending by weight: weights 5 and 3 return -1, so the
                        // detail with 5 comes first. Equal weights fall back to
                        // startImpressionTime ascending, so the earlier time comes first.
                        if (weight1 < weight2) {
                            1
                        } else if (weight1 == weight2) {
                            detail1.startImpressionTime.compareTo(detail2.startImpressionTime)
                        } else {
                            -1
                        }
                    }))
                }
            } catch (e: Exception) {}
            return sortedAdInfoList
        }

        @JvmStatic
        fun cutMaxStringFromBytesSize(
            target: String,
            charset: Charset,
            maxBytesSize: Int
        ): String {
            // If the encoded form already fits, the original string is returned unchanged.
            val bytes = target.toByteArray(charset)
            if (bytes.size <= maxBytesSize)
                return target

            // Cutting the bytes can split a multi-byte character, and decoding then ends in a
            // replacement character. The loop below walks back from the end to the last char that
            // still equals the original and drops everything after it. For example, "あい" in UTF-8
            // is 6 bytes; a limit of 4 decodes as "あ" plus a replacement, index 1 differs, index 0
            // matches, and the result is "あ".
            val newStr = String(bytes, 0, maxBytesSize, charset)
            // 新しいStringと現在の文字列を末尾から比較して
            // 一致するindexを求める
            val maxIndex = minOf(target.length, newStr.length)
            var index = maxIndex - 1
            while (index >= 0) {
                if (newStr[index] == target[index])
                    break
                index--
            }
            // When no position matches, the result is empty. For example, "あ" with a limit of 2
            // decodes to only a replacement character.
            if (index < 0) {
                return ""
            }

            return newStr.substring(0, index + 1)
        }

        /**
         * マニフェストからバンドルを取得
         */
        @JvmStatic
        fun getBundle(context: Context): Bundle? {
            // Reads the meta-data of the manifest's application element. It is null when there is
            // none, or when the lookup throws, since the exception is swallowed.
            var metaData : Bundle? = null
            try {
                val applicationInfo = context.packageManager
                    .getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )
                metaData = applicationInfo.metaData
            }
            catch (e: Exception) {}
            return metaData
        }

        /**
         * mobile,wifiなどの接続状況を参照
         * モバイル通信の場合は 0、それ以外は 1 が返る
         */
        @JvmStatic
        fun getConnectionState(connectivityMgr: ConnectivityManager?): Int {
            // The default is 1. A null manager, no active network, or no capabilities all give 1.
            // A network that has the cellular transport gives 0 even if it has other transports as
            // well.
            var connectionState = 1
            if (connectivityMgr != null) {
                val connectivity =
                    connectivityMgr.getNetworkCapabilities(connectivityMgr.activeNetwork)
                if (connectivity != null) {
                    connectionState = if (!connectivity.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        1
                    } else {
                        0
                    }
                }
            }
            return connectionState
        }

        /**
         * 国コードの取得
         *
         * リージョンの指定を優先し、
         * 指定が無い場合は端末の言語設定から取得する
         */
        @JvmStatic
        val countryCodeFromRegion: String
            get() = when(CytazoMovieOptions.getRegion()) {
                // An explicit JAPAN or FOREIGN region wins. Any other region value falls back to
                // the device locale.
                CytazoSdk.Region.JAPAN -> "ja"
                CytazoSdk.Region.FOREIGN -> "en"
                else -> currentCountryCode
            }

        /**
         * This uses the default locale's language, not its country. Language "ja" gives "ja", and
         * every other language gives "en".
         */
        @JvmStatic
        val currentCountryCode : String
            get() = if ("ja" == Locale.getDefault().language) "ja" else "en"
        /**
         * 現在の時刻をUNIX時刻で取得
         */
        @JvmStatic
        fun getUNIXTime(): Int {
            // Seconds since the epoch, with the milliseconds truncated by integer division.
            return (System.currentTimeMillis() / 1000).toInt()
        }

        /**
         * 日時の取得
         * yyyyMMddを取得する
         */
        @JvmStatic
        fun getFrequencyDate(): Int {
            // The yyyyMMdd digits in the device's local time are parsed as an Int, so larger
            // values mean later days. If formatting or parsing throws, the result is 0.
            var date = 0
            try {
                val simpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                date = simpleDateFormat.format(Date()).toInt()
            } catch (e: Exception) {
            }
            return date
        }

        /**
         * ネットワークに接続しているかチェック
         */
        @JvmStatic
        fun isConnected(connectivityManager: ConnectivityManager?): Boolean {
            // A null manager gives false. On Q and later, the active network counts only with a
            // Wi-Fi, cellular, VPN or Ethernet transport, so any other transport gives false.
            // Older versions defer to the deprecated NetworkInfo.isConnected.
            if (connectivityManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val connectivity =
                        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    if (connectivity != null) {
                        if (connectivity.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            connectivity.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            connectivity.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                            connectivity.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        ) {
                            return true
                        }
                    }
                } else {
                    val networkInfo = connectivityManager.activeNetworkInfo
                    if (networkInfo != null) {
                        return networkInfo.isConnected
                    }
                }
            }
            return false
        }

        /**
         * 外部ブラウザで開ける表示であるかチェック
         */
        @JvmStatic
        fun isValidExternalBrowserScheme(scheme: String?): Boolean {
            return scheme?.startsWith("http://") == true ||
                    scheme?.startsWith("https://") == true ||
                    scheme?.startsWith("market://") == true
        }

        /**
         * ライブラリが存在するかチェック
         */
        @JvmStatic
        fun isExistLibrary(className: String?): Boolean {
            // A null or empty class name counts as present. Class.forName also initializes the
            // class. Only ClassNotFoundException is caught here, so other throwables from loading
            // propagate.
            if (className == null || className.isEmpty()) return true

            return try {
                Class.forName(className)
                true
            } catch (e: ClassNotFoundException) {
                false
            }
        }

        @JvmStatic
        fun openExternalBrowser(uri: Uri?): Boolean {
            if (uri == null) {
                return false
            }
            // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
            // application context rather than from an Activity.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = uri
            return try {
                CytazoSdk.getAppContext()?.startActivity(intent)
                true
            } catch (e: ActivityNotFoundException) {
                // When no activity can handle the URI, the error is logged and false is returned.
                LogUtil.e("cytazo", e.message.toString())
                false
            }
        }

        @JvmStatic
        fun openExternalBrowser(url: String): Boolean {
            // Uri.parse does not validate its input, so a malformed string still reaches the
            // intent.
            return openExternalBrowser(Uri.parse(url))
        }

        /**
         * movieリワード再生時のサイズをスクリーンサイズに合わせた動画サイズに変換
         */
        fun convertMoviePlayerSizeByScreen(
            screenWidth: Int,
            screenHeight: Int,
            playerWidth: Int,
            playerHeight: Int
        ): Point {
            // Fits the player inside the screen at its own aspect ratio, scaled uniformly by the
            // smaller of the two factors. For a 1920x1080 screen and a 640x480 player, scaleX is
            // 3, scaleY is 2.25 and the screen is wider, so the result is 1440x1080. For a
            // 1080x1920 screen and a 640x360 player, the scale is 1.6875, giving 1080x607.
            val playerSize = Point()
            val scaleX = screenWidth.toFloat() / playerWidth.toFloat()
            val scaleY = screenHeight.toFloat() / playerHeight.toFloat()

            val screenRatio = screenWidth.toFloat() / screenHeight.toFloat()
            val playerRatio = playerWidth.toFloat() / playerHeight.toFloat()

            if (screenRatio > playerRatio) {
                if (scaleX > scaleY) {
                    // スクリーンの方が横長の画面のため、縦幅を基準に横幅を算出
                    playerSize.set(
                        (playerWidth.toFloat() * scaleY).toInt(),
                        (playerHeight.toFloat() * scaleY).toInt()
                    )
                } else {
                    playerSize.set(
                        (playerWidth.toFloat() * scaleX).toInt(),
                        (playerHeight.toFloat() * scaleX).toInt()
                    )
                }
            } else {
                // スクリーンの方が縦長の画面のため、横幅を基準に縦幅を算出
                playerSize.set(
                    (playerWidth.toFloat() * scaleX).toInt(),
                    (playerHeight.toFloat() * scaleX).toInt()
                )
            }
            return playerSize
        }

        fun screenWidthSize(activity: Activity?): Int {
            // Gives 0 when the activity is null, because getDisplaySize then returns an empty
            // Point.
            return getDisplaySize(activity).x
        }

        /**
         * 画面サイズを返す
         */
        fun getDisplaySize(context: Context?): Point {
            // A null context leaves the point at (0, 0).
            val displaySize = Point()

            context?.run {
                val windowManager =
                    context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val windowMetrics: WindowMetrics = windowManager.currentWindowMetrics
                    // Navigation bar and display cutout insets are subtracted even while the bars
                    // are hidden, because visibility is ignored. For example, 1080x2400 bounds
                    // with only a 126px bottom bar give 1080x2274.
                    val windowInsets: Insets =
                        windowMetrics.windowInsets
                            .getInsetsIgnoringVisibility(
                                WindowInsets.Type.navigationBars()
                                        or WindowInsets.Type.displayCutout()
                            )

                    val insetsWidth: Int = windowInsets.right + windowInsets.left
                    val insetsHeight: Int = windowInsets.top + windowInsets.bottom

                    val currentWindowMetricsBounds = windowMetrics.bounds
                    displaySize.set(
                        currentWindowMetricsBounds.width() - insetsWidth,
                        currentWindowMetricsBounds.height() - insetsHeight
                    )
                } else {
                    // Before API R, the size comes straight from the default display with no
                    // insets removed.
                    @Suppress("DEPRECATION") windowManager.defaultDisplay.getSize(
                        displaySize
                    )
                }
            }
            return displaySize
        }

        @JvmStatic
        fun setOnApplyWindowInsetsListener(view: View) {
            // Replaces any insets listener already on the view. After that, the view's padding
            // tracks the system bars on each insets dispatch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                view.setOnApplyWindowInsetsListener { v, insets ->
                    applySystemBarPadding(v, insets)
                }
                return
            }
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                applySystemBarPaddingCompat(v, insets)
            }
        }

        /**
         * nativeのメディアサイズを16:9に変換
         */
        @JvmStatic
        fun convertNativeAdSize16_9(width: Int, height: Int): IntArray {
            // Both branches return the largest 16:9 box inside the input. A wider input keeps its
            // height and sets width to 16/9 of the height: 400x100 gives 177x100. Otherwise the
            // width is kept and the height becomes width times 9/16: 320x480 gives 320 by about
            // 180, truncated.
            val converted16_9Size = IntArray(2)
            val ratio = width.toFloat() / height.toFloat()
            if (ratio > (16f / 9f)) {
                converted16_9Size[0] = ((16f / 9f) * (width.toFloat() / ratio)).toInt()
                converted16_9Size[1] = height
            } else {
                converted16_9Size[0] = width
                converted16_9Size[1] = (height.toFloat() / (16f / 9f) * ratio).toInt()
            }
            return converted16_9Size
        }

        @JvmStatic
        fun convertNativeAdSize9_16(width: Int, height: Int): IntArray {
            // A wider input keeps its height and sets width to 9/16 of the height: 1080x1080 gives
            // 607x1080. A narrower input keeps its width and sets height to width times 16/9:
            // 360x1000 gives 360x640.
            val converted9_16Size = IntArray(2)
            val ratio = width.toFloat() / height.toFloat()
            if (ratio > (9f / 16f)) {
                converted9_16Size[0] = ((9f / 16f) * height.toFloat()).toInt()
                converted9_16Size[1] = height
            } else {
                converted9_16Size[0] = width
                converted9_16Size[1] = (width.toFloat() / (9f / 16f)).toInt()
            }
            return converted9_16Size
        }

        @JvmStatic
        fun convertPxToDp(context: Context, px: Int): Int {
            // Adding 0.5 rounds half up, so 101px at density 2 gives 51. Unlike convertDpToPx,
            // which truncates and tolerates null, this one does neither.
            val density = context.resources.displayMetrics.density
            return (px / density + 0.5).toInt()
        }

        fun convertJSONBooleanToInt(
            json: Any,
            toFalse: Int,
            toTrue: Int,
            defaultResult: Int
        ): Int {
            // With toFalse 0 and toTrue 1: an Int passes through unchanged, even 7. The string "1"
            // gives 1, while "5" gives 0. A non-numeric string such as "true" throws and yields
            // defaultResult. A Boolean maps directly. Other types, such as Long or Double, give
            // defaultResult.
            return try {
                when (json) {
                    is Int -> {
                        json
                    }
                    is String -> {
                        if (json.toInt() == toTrue) {
                            toTrue
                        } else {
                            toFalse
                        }
                    }
                    is Boolean -> {
                        if (json) toTrue else toFalse
                    }
                    else -> {
                        defaultResult
                    }
                }
            } catch (e: Exception) {
                defaultResult
            }
        }

        @JvmStatic
        fun isValidText(text: String, pattern: String): Boolean {
            // matches() requires the whole text to match. The pattern is compiled on every call,
            // and an invalid pattern throws PatternSyntaxException to the caller.
            return Pattern.compile(pattern).matcher(text).matches()
        }

        /**
         * 送信のコントロール判定
         * 今は、レベルのみ
         */
        fun isSendEventLevel(eventType: String, eventLevel: Int = CytazoEventTracker.getCurrentEventLevel()) : Boolean {
            // When eventLevel is omitted, the current level is read at each call. Level 2
            // suppresses five event types, and level 3 suppresses those five plus five more. Any
            // other level sends every type, including unknown ones. There is no @JvmStatic or
            // @JvmOverloads, so Java callers must pass both arguments.
            return if (eventLevel == 2) {
                when (eventType) {
                    "is_prepared_false",
                    "adnetwork_sdk",
                    "event_send_error",
                    "resend_event",
                    "callback_error"-> {
                        false
                    }

                    else -> {
                        true
                    }
                }
            } else if (eventLevel == 3) {
                when (eventType) {
                    "is_prepared_false",
                    "adnetwork_sdk",
                    "event_send_error",
                    "application_state",
                    "played_point",
                    "force_resume",
                    "image_reward_ui",
                    "image_reward_download",
                    "resend_event",
                    "callback_error"-> {
                        false
                    }

                    else -> {
                        true
                    }
                }
            } else {
                true
            }
        }

        @JvmStatic
        fun getNativeAdRatioFromRelative(width: Int, height: Int): Float {
            // Gives the input's aspect ratio relative to 16:9. Exactly 16:9 gives 1.0, 320x90
            // gives 2.0 and 160x160 gives 0.5625. A non-positive width or height also gives 1.0.
            var ratio = 1.0f
            if (width > 0 && height > 0) {
                ratio = (width.toFloat() / height.toFloat() / (16f / 9f))
            }
            return ratio
        }
    }
}
