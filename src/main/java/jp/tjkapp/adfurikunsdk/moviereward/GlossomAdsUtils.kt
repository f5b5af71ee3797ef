/*
 * Stateless helpers for hex and hash conversion, URL and Base64 coding, closing streams, network
 * checks, building JSON from a map, and display metrics. Several methods catch exceptions and
 * return an empty string, false, null or a default object, so callers must treat those values as
 * failure. bytesToHex produces the output of both hash methods.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Base64
import android.util.DisplayMetrics
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.PrintWriter
import java.io.Reader
import java.io.StringWriter
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.json.JSONObject

internal object GlossomAdsUtils {
    /**
     * Writes two lowercase hex digits per byte, high nibble first. For example, 0x3F gives "3f",
     * and -1 gives "ff", because each shifted value is masked to 4 bits.
     */
    fun bytesToHex(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (b in bytes) {
            for (i in 1 downTo 0) {
                val hex = b.toInt() shr i * 4 and 0xF
                sb.append((if (hex >= 0 && hex < 0xA) '0' + hex else ('a' + (hex - 0xA))))
            }
        }
        return sb.toString()
    }

    /**
     * Closes the stream if it is not null, prints any exception and does not throw, so it is
     * usable in cleanup paths.
     */
    @JvmStatic
    fun close(fileOutputStream: FileOutputStream?) {
        try {
            fileOutputStream?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * String型データをエンコード
     */
    @JvmStatic
    fun encode(data: String?): String {
        // Null, empty or whitespace-only input returns "" without encoding. Otherwise spaces
        // become "+" and reserved characters become escapes, so "a b&c" gives "a+b%26c".
        if (data == null || data.isBlank()) return ""
        return try {
            URLEncoder.encode(data, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            ""
        }
    }

    /**
     * String型データをデコード
     */
    @JvmStatic
    fun decode(data: String?): String {
        // Blank input returns "". Otherwise "+" decodes back to a space and %XX escapes become
        // UTF-8 characters.
        if (data == null || data.isBlank()) return ""
        return try {
            URLDecoder.decode(data, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            ""
        }
    }

    @JvmStatic
    fun decode64(data: String?): String {
        if (data.isNullOrBlank()) {
            return ""
        }
        return try {
            // Decodes with the NO_WRAP flag and reads the bytes as UTF-8 text; any exception,
            // including bad Base64, returns "".
            Base64.decode(data, Base64.NO_WRAP).toString(Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * HashMapをJSON形式に変換
     *
     * @param params HashMap<String, String> 変換要素
     */
    @JvmStatic
    fun getJsonString(params: HashMap<String, String>?): String {
        // A null or empty map returns "", not "{}".
        if (params == null || params.isEmpty()) return ""
        return try {
            val jsonObject = JSONObject()
            // Keys are copied in HashMap iteration order, so the order of keys in the output is
            // not fixed.
            for (k in params.keys) {
                jsonObject.put(k, params[k])
            }
            jsonObject.toString()
        } catch (e: Exception) {
            LogUtil.e("cytazo", "*****error is " + e.message)
            ""
        }
    }


    /**
     * Returns false for a null context. On API 29 and above it returns true only when the active
     * network has Wi-Fi, cellular, Ethernet or VPN transport; on older versions it returns
     * NetworkInfo.isConnected.
     */
    @JvmStatic
    fun isConnected(context: Context?): Boolean {
        var result = false
        if (context != null) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val nw = connectivityManager.activeNetwork
                val actNw = connectivityManager.getNetworkCapabilities(nw)
                if (actNw != null) {
                    result = (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            actNw.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                }
            }else {
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo != null) {
                    result = networkInfo.isConnected
                }
            }
        }
        return result
    }

    /**
     * This overload and the FileOutputStream one are chosen by the argument's static type, so a
     * FileOutputStream uses the more specific overload.
     */
    @JvmStatic
    fun close(inputStream: InputStream?) {
        try {
            inputStream?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun close(outputStream: OutputStream?) {
        try {
            outputStream?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun close(reader: Reader?) {
        try {
            reader?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the exception's printed stack trace as a string instead of writing it to standard
     * error.
     */
    @JvmStatic
    fun printStackTrace(e: Exception): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        pw.flush()

        val stackTraceString = sw.toString()
        pw.close()
        return stackTraceString
    }

    fun convertDpToPixel(context: Context, dp: Int): Float {
        // Multiplies by the density factor without rounding; 16 dp at density 2.0 gives 32.0 px.
        return dp * context.resources.displayMetrics.density
    }

    /**
     * Returns the SHA-1 digest of the UTF-8 bytes as 40 lowercase hex characters, or "" if the
     * algorithm or charset is unavailable.
     */
    fun convertToSHA1(text: String): String {
        return try {
            val messageDigest = MessageDigest.getInstance("SHA-1")
            messageDigest.update(text.toByteArray(charset("UTF-8")))
            bytesToHex(messageDigest.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            ""
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Works like convertToSHA1 but uses SHA-256, giving 64 hex characters.
     */
    fun convertToSHA256(text: String): String {
        return try {
            val messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.update(text.toByteArray(charset("UTF-8")))
            bytesToHex(messageDigest.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            ""
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Base64 文字列
     */
    fun decodeBase64(data: String?): Bitmap? {
        // Null or blank input gives null. BitmapFactory also returns null when the decoded bytes
        // are not an image.
        return if (data.isNullOrBlank()) {
            null
        } else {
            val byteArray = Base64.decode(data, Base64.DEFAULT)
            val opt = BitmapFactory.Options()
            // A mutable bitmap lets callers draw on or change the returned image.
            opt.inMutable = true
            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, opt)
        }
    }

    /**
     * 失敗イベント数
     *
     *  @return Int ファイル数
     */
    fun getEventFileCount(startsWith: String): Int {
        // Returns the size of the list that FileUtil.findMatchingFiles gives for this prefix and
        // the ".q" suffix, using CytazoSdk's app context.
        return FileUtil.findMatchingFiles(CytazoSdk.getAppContext(), startsWith, ".q").size
    }

    /**
     * 画面サイズ
     */
    fun getScreenSize(context: Context?): DisplayMetrics {
        // An empty DisplayMetrics is the fallback when the context is null or reading resources
        // throws.
        val disMetric = DisplayMetrics()
        try {
            if (context != null) {
                return context.resources.displayMetrics
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return disMetric
    }

    fun isEmptyCollection(collection: Collection<*>?): Boolean {
        return collection == null || collection.isEmpty()
    }
}
