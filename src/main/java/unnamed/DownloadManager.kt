/*
 * Copies the body of an HTTP GET response into outputFile in 4096-byte chunks, replacing any
 * earlier contents. Errors propagate as IOException after the finally block closes both streams
 * and disconnects.
 */
package unnamed

import android.content.MutableContextWrapper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object DownloadManager {
    @Throws(IOException::class)
    fun download(url: String, context: MutableContextWrapper, outputFile: File) {
        val connection = URL(url).openConnection() as HttpURLConnection
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null

        try {
            connection.requestMethod = "GET"
            connection.doInput = true
            connection.connect()

            // The output file is opened only after inputStream succeeds. An error status such as
            // 404 makes HttpURLConnection throw here, leaving any existing file untouched.
            inputStream = connection.inputStream
            outputStream = FileOutputStream(outputFile)

            val buffer = ByteArray(4096)
            var bytesRead: Int
            // read returns -1 only at end of stream, and also stores each chunk's length in
            // bytesRead.
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
            }

            outputStream.flush()
        } finally {
            inputStream?.close()
            outputStream?.close()
            connection.disconnect()
        }
    }
}
