/*
 * Writes messages to the Android log under one fixed tag, with one method per priority. Each
 * method checks Log.isLoggable first, so nothing is built or written when that level is disabled
 * for the tag.
 */
package jp.obvanex.sdk.android.v2

import android.util.Log

internal class Logger {
  companion object {
    private const val TAG = "maioSDK"
    /**
     * Returns an empty suffix when there is no exception. Otherwise it returns the full stack
     * trace when DEBUG is loggable for the tag, or only the exception message, which may print as
     * null.
     */
    private fun buildExceptionMessage(e: Exception?): String {
      return if (e != null) {
        " Exception: ${if (Log.isLoggable(TAG, Log.DEBUG)) e.stackTraceToString() else e.message}"
      } else {
        ""
      }
    }

    fun verbose(message: String, e: Exception? = null) {
      if (Log.isLoggable(TAG, Log.VERBOSE)) {
        Log.v(TAG, buildString { append(message); append(buildExceptionMessage(e)) })
      }
    }

    fun info(message: String, e: Exception? = null) {
      if (Log.isLoggable(TAG, Log.INFO)) {
        Log.i(TAG, buildString { append(message); append(buildExceptionMessage(e)) })
      }
    }

    fun debug(message: String, e: Exception? = null) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, buildString { append(message); append(buildExceptionMessage(e)) })
      }
    }

    fun error(message: String, e: Exception? = null) {
      if (Log.isLoggable(TAG, Log.ERROR)) {
        Log.e(TAG, buildString { append(message); append(buildExceptionMessage(e)) })
      }
    }

    fun warn(message: String, e: Exception? = null) {
      if (Log.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG, buildString { append(message); append(buildExceptionMessage(e)) })
      }
    }
  }
}
