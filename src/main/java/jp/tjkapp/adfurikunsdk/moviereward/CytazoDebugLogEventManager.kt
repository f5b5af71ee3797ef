/*
 * Buffers debug log lines per app ID and sends them in batches from a background HandlerThread
 * every 10 seconds. setDebugLogEventInfo must supply a GetInfo for an app ID before that ID's
 * lines can be sent. It also reads the enable flag, the chunk size and the Wi-Fi setting from the
 * ad info, and starts or stops the periodic task. addDebugLogEvent appends timestamped lines, and
 * sendDebugLogEvent drains the buffer and sends each app's lines in byte-limited chunks.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Handler
import android.os.HandlerThread

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker

object CytazoDebugLogEventManager {
    /**
     * Maps app ID to the GetInfo used for sending; the entry is replaced on each set.
     */
    private val getInfoMap = Collections.synchronizedMap(HashMap<String, GetInfo>())
    private val debugLogMap = Collections.synchronizedMap(HashMap<String, MutableList<String>>())
    private var eventHandler: Handler? = null
    /**
     * Null means not configured yet: lines are still collected, but sending requires true.
     */
    private var debugEnabled: Boolean? = null
    /**
     * Byte limit used to split one app's lines into separate sends.
     */
    private var debugLogMaxLength: Int = 4096
    /**
     * 1 means the buffer is copied for sending only when Util.getConnectionState returns 1.
     */
    private var debugLogSendOnlyWifi = 1

    /**
     * The task reschedules itself; removing it before reposting keeps at most one pending run.
     */
    private val periodicSendTask = object: Runnable {
        override fun run() {
            sendDebugLogEvent()
            obtainEventHandler()?.removeCallbacks(this)
            obtainEventHandler()?.postDelayed(this, 10000L)
        }
    }

    /**
     *! ログ収集タスク用の、スレッドとハンドラを用意する
     *
     *  @return ハンドラ
     */
    private fun obtainEventHandler(): Handler? {
        if (eventHandler == null) {
            val handlerThread = HandlerThread("CytazoDebugLogEventManager")
            handlerThread.start()
            val looper = handlerThread.looper
            eventHandler = Handler(looper)
        }

        return eventHandler
    }

    /**
     *! ログを収集するためのwrapper
     *
     *  収集したログは10秒に1回バッチで送信している。
     *
     */
    fun addDebugLogEvent(appId: String?, log: String) {
        if (debugEnabled != false && appId != null) {
            try {
                val key = appId
                if (key.isNotBlank()) {
                    // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
                    // thread-safe, across threads.
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())

                    // The check and the insert are locked together so two threads cannot each
                    // create a list for the same key.
                    synchronized(debugLogMap) {
                        if (!debugLogMap.containsKey(key)) {
                            debugLogMap[key] = ArrayList()
                        }

                        val logs = debugLogMap[key]
                        logs?.add(dateFormat.format(Date()) + " " + log)
                    }
                }
            } catch (e: Exception) { }
        }
    }

    /**
     *! イベント収集を行いたいから定期的に本メソッドを呼んでね
     */
    fun sendDebugLogEvent() {
        try {
            if (!debugLogMap.isNullOrEmpty() && debugEnabled == true) {
                val debugLogTemp = HashMap<String, MutableList<String>>()
                synchronized(debugLogMap) {
                    // The buffer is cleared even when it is not copied, so logs gathered while
                    // this connection check fails are discarded.
                    if (debugLogSendOnlyWifi != 1 || Util.getConnectionState(CytazoSdk.connectivityManager) == 1) {
                        debugLogTemp.putAll(debugLogMap)
                    }

                    debugLogMap.clear()
                }

                if (!debugLogTemp.isNullOrEmpty()) {
                    for (entry in debugLogTemp) {
                        val key = entry.key
                        val logs = entry.value

                        // The lines of an app with no GetInfo are dropped, since the buffer is
                        // already cleared.
                        val info = getInfoMap[key] ?: continue

                        val stringBuilder = StringBuilder()
                        val lineSeparator = System.getProperty("line.separator")
                        for (index in logs.indices) {
                            val log = logs[index]
                            if (index == logs.lastIndex) {
                                stringBuilder.append(log)
                                CytazoEventTracker.sendDebugLog(info, stringBuilder.toString())
                            } else {
                                // Example with limit 4096: a builder holding 4000 bytes plus a
                                // 200-byte line gives 4200, which is over the limit, so the
                                // 4000-byte chunk is sent and a new one starts with that line. The
                                // last line is appended without this check, so the final chunk can
                                // go over the limit.
                                if (debugLogMaxLength < stringBuilder.toString().toByteArray().size + log.toByteArray().size) {
                                    CytazoEventTracker.sendDebugLog(info, stringBuilder.toString())

                                    stringBuilder.clear()
                                    stringBuilder.append(log).append(lineSeparator)
                                } else {
                                    stringBuilder.append(log).append(lineSeparator)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) { }
    }

    /**
     *! GetInfo単位で、上記ログ送信に必要な情報をセットする
     */
    fun setDebugLogEventInfo(getInfo: GetInfo) {
        try {
            getInfoMap[getInfo.appId] = getInfo

            getInfo.adInfo?.let { adInfo ->
                debugEnabled = adInfo.adInfoEventMap.containsKey(AdInfoEvent.EventType.DEBUG.key) && adInfo.adInfoEventMap[AdInfoEvent.EventType.DEBUG.key]?.isValid()?.let{ it == 1 } == true
                debugLogMaxLength = adInfo.adInfoConfig.debugLogMaxLength
                debugLogSendOnlyWifi = adInfo.adInfoConfig.debugLogSendOnlyWifi
            }

            // イベント送信スレッドの起動/停止
            eventHandler?.removeCallbacks(periodicSendTask)
            if (debugEnabled == true) {
                obtainEventHandler()?.postDelayed(periodicSendTask, 10000L)
            } else {
                // Disabling discards buffered logs, stops the handler thread and drops its
                // reference.
                debugLogMap.clear()
                eventHandler?.looper?.quitSafely()
                eventHandler = null
            }
        } catch (e: Exception) { }
    }
}
