/*
 * Downloads one remote file per call into a per-content cache directory and keeps that directory
 * within a count limit and a free-space threshold. Each file is named by the SHA-256 of its URL
 * plus the URL's suffix. A caller runs init for limits, listener and directory, then
 * startDownload. startDownload fixes downloadUrl and downloadFile before starting a
 * DownloadImageTask thread, which reads them, evicts old entries, skips the network if the file
 * already exists, and streams the body to disk. The thread reports a Response to the listener.
 * prepareAdList gathers files found on disk or downloaded, and setLastModified can touch them so
 * that oldest-first eviction passes them over.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/**
 * contentDir names the subdirectory and isFiles picks the app files root over the cache root.
 * Every path computed here passes both on.
 */
class CytazoAdDownloadManager(val contentDir: String,
                                 val isFiles: Boolean = true) {

    companion object {

        const val NETWORK_OFFLINE = "network is offline"
        const val NETWORK_TIMEOUT = "network is timeout"

        /**
         * Default entry limit, used until init is given movieCacheCount.
         */
        const val MAXIMUM_AD_CACHE = 20
        /**
         * HttpURLConnection takes timeouts in milliseconds, so both values mean 20,000 ms, which
         * is 20 seconds.
         */
        const val CONNECTION_TIMEOUT_SEC = 1000 * 20
        const val READ_TIMEOUT_SEC = 1000 * 20

        @JvmStatic
        fun convertContentsCacheFileJsonObject (file: File?): JSONObject? {
            try {
                if (file == null) {
                    return null
                }
                // Only the last path segment is kept, so ".../cytazo/x/abc.mp4" becomes
                // "abc.mp4".
                return JSONObject()
                        .put("key", "contents_cache_file")
                        .put("value", file.toString().split("/").lastOrNull() ?: return null)
            } catch (e: Exception) {
                return null
            }
        }

        @JvmStatic
        fun getAdDownloadPath(contentDir: String,
                              isFiles: Boolean = true): File {
            var adDownloadPath = StringBuilder()
            try {
                val dir: String? =  if (isFiles) {
                    CytazoSdk.getAppInfo()?.filesPath
                } else {
                    CytazoSdk.getAppInfo()?.cachePath
                }
                // The path always ends with "/", in the form <dir>/cytazo/<contentDir>/.
                adDownloadPath = adDownloadPath.append(dir)
                        .append("/cytazo/")
                        .append(contentDir)
                        .append("/")
            } catch (e: Exception) {

            }
            return File(adDownloadPath.toString())
        }

        @JvmStatic
        fun deleteAdCacheAll(contentDir: String,
                             isFiles: Boolean = true) {

            try {
                val listFiles = getAdDownloadPath(contentDir, isFiles).listFiles()
                if (listFiles != null) {
                    // 削除に失敗した時点で終了
                    for (file in listFiles) {
                        if (file.delete() == false) {
                            break
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        @JvmStatic
        fun getFileExtensionSuffix (fileName: String?): String {
            var index = -1
            var suffix = ""
            // The first dot is used, so "clip.v2.mp4" gives "v2.mp4". A null, blank or dotless
            // name gives "". A url gives that of its last path segment (its host has dots too).
            val name = fileName?.substringAfterLast('/')
            // The also block stores the dot position in index during the check, and the substring
            // then uses it.
            if (!name.isNullOrBlank() && name.indexOf(".").also { index = it } != -1) {
                suffix = name.substring(index + 1)
            }
            return suffix
        }

        @JvmStatic
        fun setLastModified (prepareAdList: ArrayList<File>?) {
            try {
                if (prepareAdList == null) {
                    return
                }
                val lastModified = System.currentTimeMillis()
                prepareAdList.forEach { file ->
                    if (file.isFile) {
                        file.setLastModified(lastModified)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }


    /**
     * Files known to be on disk. Entries are added without a duplicate check, so the same file can
     * appear twice, and existPrepareAdList filters out those deleted since.
     */
    val prepareAdList = ArrayList<File>()

    private var maximumAdCache = MAXIMUM_AD_CACHE
    /**
     * 50 MiB, which is 52,428,800 bytes. It is compared with the device's free space, not with the
     * size of the cache.
     */
    private var maximumCacheSize: Long = 1024L * 1024L * 50
    private var downloadFile: File? = null
    private var downloadUrl = ""
    private var downloadPath = ""
    private var downloadTask: DownloadImageTask? = null
    private var listener: Listener? = null

    /**
     * movieCacheMb 100 gives 104,857,600 bytes, and the Long factor keeps the product from
     * overflowing Int. Only JSONException is caught here, so any other exception reaches the
     * caller.
     */
    fun init(listener: Listener?, movieCacheMb: Int?, movieCacheCount: Int?) {

        try {
            if (movieCacheMb != null) {
                maximumCacheSize = movieCacheMb * 1048576L
            }
            if (movieCacheCount != null) {
                maximumAdCache = movieCacheCount
            }

            this.listener = listener

            // The listener and the directory are set up before the trim, which then runs with no
            // incoming size.
            createAdDownloadPath()

            // キャッシュがオーバーしていたら削除する
            deleteAdCacheNotEnoughMemoryOrCountLimit(0)


        } catch (e: JSONException) {
        }
    }

    /**
     * The result of mkdirs is not checked. downloadPath set here is the base that
     * setupValidAdCacheDownloadedFile uses.
     */
    fun createAdDownloadPath() {
        val adDownloadPath = getAdDownloadPath(contentDir, isFiles)
        if (adDownloadPath.exists() == false) {
            adDownloadPath.mkdirs()
        }

        downloadPath = adDownloadPath.absolutePath
    }

    fun startDownload(url: String) {

        downloadUrl = url
        val adDownloadPath = getAdDownloadPath(contentDir, isFiles)
        if (!adDownloadPath.exists()) {
            adDownloadPath.mkdirs()
        }

        createAdDownloadPath()

        downloadPath = adDownloadPath.absolutePath

        // A URL ending ".../a.mp4" gives the file "<sha256>.mp4". A URL with no suffix gives
        // "<sha256>." with a trailing dot.
        val suffix = getFileExtensionSuffix(downloadUrl)

        val fileName = GlossomAdsUtils.convertToSHA256(downloadUrl)

        downloadFile = File("${adDownloadPath}/${fileName}.${suffix}")

        // Each call creates a new thread and replaces the downloadTask reference.
        downloadTask = DownloadImageTask()
        downloadTask?.start()
    }

    /**
     * Uses the same naming rule as startDownload, so a URL finds the file an earlier download
     * wrote. Only on a hit is that file added to prepareAdList.
     */
    fun setupValidAdCacheDownloadedFile (imageUrl: String): File? {

        createAdDownloadPath()

        val suffix = getFileExtensionSuffix(imageUrl)

        val fileName = GlossomAdsUtils.convertToSHA256(imageUrl)

        val downloadFile = File("${downloadPath}/${fileName}.${suffix}")

        if (downloadFile.isFile) {

            prepareAdList.add(downloadFile)

            return downloadFile

        } else {
            return null
        }
    }

    fun existPrepareAdList(): ArrayList<File> {

        val existPrepareAdList = ArrayList<File>()

        try {
            prepareAdList.forEach { preparePreviewAdCacheFile ->

                if (preparePreviewAdCacheFile.isFile) {

                    existPrepareAdList.add(preparePreviewAdCacheFile)

                }
            }
        } catch (e: Exception) {
        }

        return existPrepareAdList
    }

    /**
     * Returns early only when free space exceeds both maximumCacheSize and movieContentSize and
     * the entry count is within a positive limit, or the limit is 0 or less. Otherwise it deletes
     * the oldest entry and calls itself again. Example: with limit 20 and 22 entries, it deletes
     * two and stops at 20. When space stays short it deletes until the directory is empty, and
     * then first() on the empty list throws, which the catch swallows.
     */
    fun deleteAdCacheNotEnoughMemoryOrCountLimit(movieContentSize: Long) {

        val dataFreeSpace = FileUtil.getDataFreeSpace()
        try {
            val adDownloadPath = getAdDownloadPath(contentDir, isFiles)
            val listFiles = adDownloadPath.listFiles()
            if (dataFreeSpace > maximumCacheSize &&
                    dataFreeSpace > movieContentSize) {
                // キャッシュサイズと空き容量を比較 条件を満たさない間は処理を継続

                if (maximumAdCache <= 0 ||
                        (listFiles?.size ?: 0) <= maximumAdCache ) {
                    // キャッシュ数が設定数以下の場合は次回キャッシュする時に処理を行う
                    return
                }

            }

            // 更新日時が最も古いものを削除
            listFiles?.sortedBy { it.lastModified() }
                    ?.first()
                    ?.let { toBeDeleteDirectoryFile ->

                LogUtil.v("cytazo", "before delete content count: ${adDownloadPath.listFiles()?.size}")

                // 元ファイル
                FileUtil.deleteContentInfoLog(toBeDeleteDirectoryFile)
                toBeDeleteDirectoryFile.deleteRecursively()

                LogUtil.v("cytazo", "after delete content count: ${adDownloadPath.listFiles()?.size ?: 0}")

                deleteAdCacheNotEnoughMemoryOrCountLimit(movieContentSize)
            }

        } catch (e: Exception) {
        }

    }

    /**
     * The listener is cleared, so a download that finishes after this reports to nobody.
     */
    fun destroy() {
        prepareAdList.clear()
        downloadFile = null
        listener = null
        downloadTask?.interrupt()
        downloadTask = null
    }

    /**
     * Removes at most one entry, the oldest, and only when the count exceeds a positive limit.
     * Free space is not checked here. Example: 21 entries with limit 20 leaves 20.
     */
    fun deleteAdCache() {
        try {
            val adDownloadPath = getAdDownloadPath(contentDir, isFiles)
            val listFiles = adDownloadPath.listFiles()
            if (listFiles != null) {

                // キャッシュされている動画数が最大キャッシュ数を超えている場合のみ削除
                if (maximumAdCache > 0 &&
                        listFiles.size > maximumAdCache) {

                    // 更新日時が最も古いものを削除
                    listFiles.sortedBy { it.lastModified() }
                            .first()
                            .let { toBeDeleteDirectoryFile ->

                                LogUtil.v("cytazo",
                                        "before delete content count: ${adDownloadPath.listFiles()?.size ?: 0}"
                                )

                                // 元ファイル
                                FileUtil.deleteContentInfoLog(toBeDeleteDirectoryFile)
                                toBeDeleteDirectoryFile.deleteRecursively()

                                LogUtil.v("cytazo", "after delete content count: ${adDownloadPath.listFiles()?.size ?: 0}")
                            }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 広告ダウンロードタスク
     */
    inner class DownloadImageTask : Thread() {

        private var startTime = 0.toLong()

        /**
         * 広告ファイルのダウンロードを行う
         */
        private fun download() {

            // ダウンロード開始時間を記録
            startTime = System.currentTimeMillis()

            var http: HttpURLConnection? = null
            var urlConnection: URL? = null
            var body: InputStream? = null
            var bis: BufferedInputStream? = null
            var bos: BufferedOutputStream? = null
            val response = Response()
            response.contentsUrl = downloadUrl

            try {

                // 事前にキャッシュされていないか判定
                // もう一度キャッシュがオーバーしていないかを判定
                deleteAdCache()


                // 事前にキャッシュチェック
                if (isDownloaded() == false) {

                    if (CytazoSdk.isConnected()) {

                        urlConnection = URL(downloadUrl)
                        http = urlConnection.openConnection() as HttpURLConnection
                        http?.readTimeout = READ_TIMEOUT_SEC
                        http?.connectTimeout = CONNECTION_TIMEOUT_SEC
                        http?.doInput = true
                        http?.instanceFollowRedirects = true
                        http?.connect()

                        // The code is recorded but not checked. For an error status,
                        // getInputStream throws, and the generic catch then reads the error body.
                        response.responseCode = http?.responseCode ?: -1

                        // 動画ファイルサイズ
                        response.contentsSize = http.contentLength

                        // キャッシュがオーバーしていたら削除する
                        deleteAdCacheNotEnoughMemoryOrCountLimit(response.contentsSize.toLong())

                        // contentLength is -1 when the server sends no length. The trim just above
                        // then gets -1, and that size condition always holds.
                        body = http.inputStream

                        bis = BufferedInputStream(body)

                        val rate = http?.contentLength ?: 0

                        // The buffer is 1 KiB per whole MiB of content. 5,242,880 bytes gives
                        // divisor 5 and a 5,120-byte buffer. A length under 1 MiB, or -1, gives 0,
                        // which is raised to 1.
                        var divisor = rate / (1024 * 1024)
                        if (divisor == 0) {
                            divisor = 1
                        }

                        bos = BufferedOutputStream(FileOutputStream(downloadFile))
                        var size = 0
                        // read returns -1 at end of stream. It blocks for at least one byte on a
                        // non-empty array, so 0 does not end the loop early.
                        do {
                            val byte = ByteArray(1024 * divisor)
                            size = bis.read(byte)
                            if (size > 0) {
                                bos.write(byte, 0, size)
                            }
                        } while (size > 0)

                        bos.flush()

                        // ダウンロード量
                        response.downloadedContentsSize = http?.contentLength ?: 0
                        // downloadedContentsSize above copies the Content-Length header, not the
                        // count of bytes written.
                        response.isSuccess = true
                    } else {
                        // A 503 is set locally when offline, and no request is made.
                        response.responseCode = 503
                        response.errorMessage = NETWORK_OFFLINE
                    }
                } else {
                    response.isCached = true
                }

            } catch (e: SocketTimeoutException) {
                response.errorMessage = NETWORK_TIMEOUT
            } catch (e: StackOverflowError) {
                response.errorMessage = e.message ?: ""
            } catch (e: OutOfMemoryError) {
                response.errorMessage = e.message ?: ""
            } catch (e: Exception) {
                response.errorMessage = GlossomAdsUtils.printStackTrace(e)

                // A non-null http means the connection object exists. A null errorStream makes the
                // InputStreamReader throw, and the inner catch handles it.
                if (http != null) {
                    var br: BufferedReader? = null
                    try {
                        // レスポンスのサイズを取得
                        response.downloadedContentsSize = http.contentLength
                        response.responseCode = http.responseCode
                        br = BufferedReader(InputStreamReader(http.errorStream))
                        val decodedStream = StringBuilder()
                        do {
                            val line = br.readLine()
                            if (line != null) {
                                decodedStream.append(line)
                            } else {
                                break
                            }
                        } while (true)
                        response.errorMessage = decodedStream.toString()
                    } catch (e: Exception) {
                        response.errorMessage = GlossomAdsUtils.printStackTrace(e)
                    } finally {
                        // 後始末
                        br?.close()
                    }
                }

            } finally {

                // 後始末
                body?.close()
                bis?.close()
                bos?.close()
                // A partial file is deleted only when this attempt opened it for writing and did
                // not succeed. A file that was cached before is left alone because bos stays null.
                if (bos != null && !response.isSuccess) {
                    downloadFile?.delete()
                }
                http?.disconnect()
            }

            // ダウンロード経過時間
            response.elapsedTime = (System.currentTimeMillis() - startTime) / 1000.toFloat()

            // Clamps the -1 of an unknown length to 0 so that no speed is computed from it.
            if (response.downloadedContentsSize < 0) {
                response.downloadedContentsSize = 0
            }

            if (0 < response.downloadedContentsSize) {
                // ダウンロードされたデータ量MBを取得
                val byteUnit = 1024
                // 2,097,152 bytes gives 2.0 (MiB). Over 0.5 s, secondUnit is 2.0 and the speed is
                // 4.0. An elapsed time of 0 makes secondUnit Infinity.
                val megaBitUnit = response.downloadedContentsSize / byteUnit.toFloat() / byteUnit
                // ダウンロードにかかった時間秒の逆数を取得
                val secondUnit = 1.0f / response.elapsedTime
                val downloadSpeedKB = megaBitUnit * secondUnit

                response.downloadSpeed = downloadSpeedKB
            }

            // ダウンロードに成功してファイルが存在したらファイルをセット
            if (response.isCached || response.isSuccess) {

                // A cached hit and a fresh download both expose the same target file.
                response.contentFilePath = downloadFile

                downloadFile?.let {
                    // ダウンロードファイルを追加
                    prepareAdList.add(it)
                }
            }

            // Called on this worker thread for every outcome. An exception from the listener
            // leaves download, and run's finally still clears downloadTask.
            listener?.onDownloadFinish(response)
        }

        /**
         * ダウンロードを実行する
         */
        override fun run() {
            try {
                download()
            } finally {
                // downloadTask is cleared even when download throws.
                downloadTask = null
            }
        }
    }

    interface Listener {
        /**
         * The Throws annotation lets Java implementers throw JSONException, which then propagates
         * out of the worker thread.
         */
        @Throws(JSONException::class)
        fun onDownloadFinish(response: Response)
    }

    /**
     * A result without isSuccess or isCached is a failure, with errorMessage holding the timeout
     * text, the error body or a stack trace.
     */
    data class Response(
            var isSuccess: Boolean = false,
            var isCached: Boolean = false,
            var responseCode: Int = -1,
            var contentsUrl: String = "",
            var contentsSize: Int = 0,
            var downloadedContentsSize: Int = 0,
            var elapsedTime: Float = 0f,
            var downloadSpeed: Float = 0f,
            var errorMessage: String = "",
            var contentFilePath: File? = null
    )

    fun isDownloaded(): Boolean {
        /**
         * False until startDownload has set downloadFile, and also after destroy.
         */
        return downloadFile?.isFile ?: false
    }
}
