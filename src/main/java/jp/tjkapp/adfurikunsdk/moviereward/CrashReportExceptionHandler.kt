/*
 * Acts as a thread's uncaught exception handler: it saves a short crash record through
 * CytazoSdk.getFilePreferences() and then passes the exception to the earlier handler held in
 * CytazoCrashReportHandler.defaultHandler.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.io.PrintWriter
import java.io.StringWriter
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CrashReportExceptionHandler(@JvmField val owner: CytazoCrashReportHandler) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        throwable.printStackTrace(pw)
        val stackTrace = sw.toString()

        CytazoSdk.getFilePreferences()?.let {
            // Only traces that mention this SDK's package are kept. When the preferences object is
            // null, nothing is saved, but the exception is still forwarded.
            if (stackTrace.isNotBlank() && stackTrace.contains("jp.tjkapp.adfurikunsdk.moviereward")) {
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ")
                val date = simpleDateFormat.format(Calendar.getInstance(Locale.getDefault()).time)
                // Trimmed by Util.cutMaxStringFromBytesSize with a 2048 limit under UTF-8 before
                // storing.
                val error = Util.cutMaxStringFromBytesSize(stackTrace, Charset.forName("UTF-8"), 2048)

                GlossomAdsPreferencesUtil.setString(it, "CRASH_DATE", date)
                GlossomAdsPreferencesUtil.setString(it, "CRASH_INFO", error)
            }
        }

        // 元のハンドラへ処理を渡す
        CytazoCrashReportHandler.defaultHandler?.uncaughtException(thread, throwable)
    }

}
