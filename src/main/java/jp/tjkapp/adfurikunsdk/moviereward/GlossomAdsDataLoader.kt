/*
 * Reads an HTTP response body into a GlossomAdsResponse for the loader base class. The two
 * constructors store the handler, listener, URL, method, timeouts and compression setting in
 * inherited fields; the second also takes a JSON string as the request parameters and clears
 * mParams and mJsonObject. task is called with an open connection, decompresses gzip bodies, joins
 * the text and records the status code and success flag.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Handler
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.util.zip.GZIPInputStream

class GlossomAdsDataLoader : GlossomAdsLoader {

    /**
     * Defaults: 15000 for both timeouts and 0 for bodyCompression.
     */
    constructor(handler: Handler?, listener: OnLoaderFinishListener?, url: String?, httpMethod: HttpMethod, readTimeout: Int = 15000, connectionTimeout: Int = 15000, bodyCompression: Int = 0) {
        mHandler = handler
        mListener = listener
        mUrl = url
        mHttpMethod = httpMethod
        mReadTimeout = readTimeout
        mConnectionTimeout = connectionTimeout
        mBodyCompression = bodyCompression
    }

    constructor(handler: Handler?, listener: OnLoaderFinishListener?, url: String?, httpMethod: HttpMethod, json: String?, readTimeout: Int = 15000, connectionTimeout: Int = 15000, bodyCompression: Int = 0) {
        mHandler = handler
        mListener = listener
        mUrl = url
        mHttpMethod = httpMethod
        mParamsString = json
        mParams = null
        mJsonObject = null
        mReadTimeout = readTimeout
        mConnectionTimeout = connectionTimeout
        mBodyCompression = bodyCompression
    }

    @Throws(IOException::class)
    override fun task(connection: HttpURLConnection?, response: GlossomAdsResponse?, bodyString: String?) {
        var reader: BufferedReader? = null
        try {
            if (connection != null) {
                var `is`: InputStream
                val contentType = connection.contentType
                // Gzip is detected from the Content-Type header containing "gzip".
                `is` = if (contentType != null && contentType.contains("gzip")) {
                    GZIPInputStream(connection.inputStream)
                } else {
                    connection.inputStream
                }
                `is` = BufferedInputStream(`is`, 5120)
                reader = BufferedReader(InputStreamReader(`is`, "UTF-8"))
                var line: String?
                val sb = StringBuilder()
                // readLine drops line terminators, so the lines are joined with no newlines
                // between them.
                while ((reader.readLine().also { line = it }) != null) {
                    sb.append(line)
                }
                if (response != null) {
                    response.data = sb.toString()
                }
                if (response != null) {
                    response.responseCode = connection.responseCode
                }
                // isSuccess is set only for status 200; for any other code it keeps its previous
                // value.
                if (response != null && response.responseCode == HttpURLConnection.HTTP_OK) {
                    response.isSuccess = true
                }
            }
        } finally {
            // Runs even when reading throws; the IOException still reaches the caller.
            GlossomAdsUtils.close(reader)
        }
    }
}
