/*
 * Keeps an in-memory queue of JSON events that mirrors itself to a file named after the queue,
 * plus ".q", in the app cache directory. Queues are created only through getInstance, which caches
 * one queue per name, so callers using the same name share both the list and the file.
 * Construction checks whether the file exists and, if it does, posts a runnable on the given
 * handler to restore it; otherwise it reports completion at once. Each add, offer, peek, poll and
 * remove rewrites the whole file from serialize() while holding a lock on the file object, and
 * clear deletes the file.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Handler
import java.io.File
import java.io.FileWriter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import org.json.JSONObject

class GlossomAdsFileBasedQueue private constructor(
    name: String,
    dir: String,
    handler: Handler?,
    listener: OnQueueRestoreCompleteListener?
) : ConcurrentLinkedQueue<JSONObject>() {

    /**
     * The backing file, which is also the monitor that flush synchronizes on.
     */
    @JvmField
    val file: File = File(dir, name + QUEUE_SUFFIX)

    init {
        // With no saved file there is nothing to restore, so the listener fires synchronously
        // during construction. If the file exists but handler is null, nothing is posted and the
        // listener is not called here.
        if (file.exists()) {
            // restore the persisted events on the handler's thread
            handler?.post(ActionRunnable(12, this, listener))
        } else {
            listener?.onComplete()
        }
    }

    /**
     * Joins each element's JSON text, each followed by the separator, in iteration order. Entries
     * {"a":1} and {"b":2} give {"a":1}#CYTAZO_EVENT_QUEUE{"b":2}#CYTAZO_EVENT_QUEUE, and an empty
     * queue gives an empty string.
     */
    fun serialize(): String {
        val iterator = iterator()
        var result = ""
        while (iterator.hasNext()) {
            result += iterator.next()?.toString() + "#CYTAZO_EVENT_QUEUE"
        }
        return result
    }

    /**
     * Once the file is deleted, the next flush creates it again from scratch.
     */
    override fun clear() {
        super.clear()
        file.delete()
    }

    override fun contains(element: JSONObject?): Boolean {
        return super.contains(element)
    }

    /**
     * Rewrites the file with a full snapshot, because FileWriter truncates it first; a missing
     * file and its parent directories are created beforehand. A failed write calls flush again
     * with retries + 1 while retries is below 3, so one call makes at most four attempts (retries
     * 0, 1, 2 and 3).
     */
    fun flush(retries: Int = 0) {
        synchronized(file) {
            if (file.exists().not()) {
                LogUtil.v("cytazo", "GlossomAdsFileBasedQueue file is not exists. make: ${file.path}")
                val dir = file.parentFile
                if (dir != null) {
                    if (dir.exists().not()) {
                        dir.mkdirs()
                    }
                }
                try {
                    file.createNewFile()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            try {
                val fw = FileWriter(file)
                fw.use { it.write(serialize()) }
            } catch (e: Exception) {
                if (retries < 3) {
                    LogUtil.v("cytazo", "GlossomAdsFileBasedQueue cannot write ${file.path}, retry: $retries")
                    flush(retries + 1)
                }
                LogUtil.v("cytazo", "GlossomAdsFileBasedQueue cannot write ${file.path}")
            }
        }
    }

    /**
     * Strips the ".q" suffix, so a queue created with the name "events" reports "events".
     */
    fun getFileName() : String {
        var name = file.name
        if (name.endsWith(".q")) {
            name = name.removeSuffix(".q")
        }
        return name
    }

    fun getFilePath() : String {
        return file.path
    }

    override val size: Int
        get() = super.size

    override fun add(entry: JSONObject?) : Boolean {
        val result = super.add(entry)
        flush()
        return result
    }

    override fun offer(entry: JSONObject?) : Boolean {
        val result = super.offer(entry)
        flush()
        return result
    }

    /**
     * Peek leaves the queue unchanged but still rewrites the file.
     */
    override fun peek() : JSONObject? {
        val result = super.peek()
        flush()
        return result
    }

    override fun poll() : JSONObject? {
        val result = super.poll()
        flush()
        return result
    }

    override fun remove(): JSONObject? {
        val result = super.remove()
        flush()
        return result
    }

    override fun remove(element: JSONObject?): Boolean {
        val result = super.remove(element)
        flush()
        return result
    }

    companion object {

        const val QUEUE_SUFFIX = ".q"

        private var instances : ConcurrentHashMap<String, GlossomAdsFileBasedQueue>? = ConcurrentHashMap()

        /**
         * Returns the cached queue for name and calls the listener right away, ignoring the new
         * handler. Otherwise it builds a queue under the app cache directory and caches it. With
         * no cached entry and a null context it returns null, and the listener is not called.
         */
        @JvmStatic
        fun getInstance(name: String, context : Context?, handler: Handler?, listener: OnQueueRestoreCompleteListener?) : GlossomAdsFileBasedQueue? {
            if (instances == null) {
                instances = ConcurrentHashMap()
            }

            instances?.let { inst ->
                if (inst.containsKey(name)) {
                    inst[name]?.let {
                        listener?.onComplete()
                        return it
                    }
                }
                context?.let { ctx ->
                    // cache path: data/data/<<package_name>>/cache
                    val dir = ctx.applicationContext.cacheDir.absolutePath
                    val queue = GlossomAdsFileBasedQueue(name, dir, handler, listener)
                    inst[name] = queue
                    return queue
                }
            }
            return null
        }
    }

    interface OnQueueRestoreCompleteListener {
        fun onComplete()
    }
}
