/*
 * Keeps app-store targets in a list whose index is the store ID, and opens them in the Play Store
 * on request. addStore hands out the ID that registerStoreEventHandler and showStore then take,
 * and both reject IDs outside the list. showStore launches the market intent, emits OPENED, and
 * emits CLOSED once the ad container's _active flow turns false and then true again.
 */
package jp.obvanex.sdk.android.v2.banner.container

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import jp.obvanex.sdk.android.v2.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

internal class StoreManager(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
) {
    /**
     * Entries are only appended, so an ID from addStore stays valid.
     */
    private val stores = mutableListOf<Store>()
    /**
     * Keyed by storeId-event-eventbackId, so registering the same triple again replaces the
     * earlier callback.
     */
    private val eventHandlers = ConcurrentHashMap<String, (WebView, String) -> Unit>()
    enum class StoreEvent {
        OPENED,
        CLOSED
    }

    /**
     * A default MutableSharedFlow has no replay or buffer, so an event emitted while nothing
     * collects is dropped.
     */
    data class Store(val appId: String, val events: MutableSharedFlow<StoreEvent> = MutableSharedFlow())

    fun addStore(appId: String): Int {
        stores.add(Store(appId))
        /**
         * The first store gets ID 0, the second 1, and so on.
         */
        return stores.size - 1
    }

    fun registerStoreEventHandler(
        storeId: Int,
        eventbackId: String,
        event: StoreEvent,
        callback: (WebView, String) -> Unit,
    ) {
        if (storeId < 0 || storeId >= stores.size) {
            Logger.error("Invalid store ID: $storeId")
            return
        }
        val store = stores[storeId]
        // For example, storeId 2, OPENED and "x" give "2-OPENED-x".
        val identifier = "$storeId-$event-$eventbackId"
        eventHandlers[identifier] = callback

        // Collects the store's events; the registered handler is only stored, not invoked here
        coroutineScope.launch {
            store.events.collect {
            }
        }
    }

    internal fun showStore(storeId: Int, adContainer: AdContainer) {
        if (storeId < 0 || storeId >= stores.size) {
            Logger.error("Invalid store ID: $storeId")
            return
        }

        val store = stores[storeId]

        val playIntent  = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${store.appId}"))
        // Flag intent in case we're opening from a non-activity context
        playIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // Emit CLOSED once the container becomes inactive and then active again
        coroutineScope.launch {
            // Waiting for false first means an already-active container does not count as a
            // return.
            adContainer._active.first { !it }
            adContainer._active.first { it }
            store.events.emit(StoreEvent.CLOSED)
        }

        // The CLOSED watcher is launched before this call.
        context.startActivity(playIntent)
        coroutineScope.launch {
            store.events.emit(StoreEvent.OPENED)
        }
    }
}
