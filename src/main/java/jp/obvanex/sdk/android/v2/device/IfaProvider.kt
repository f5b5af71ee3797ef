/*
 * Exposes the advertising id as ifa, which starts empty and is filled in later by a background
 * thread started from the constructor. The property is volatile, so other threads see the update.
 * Until the lookup finishes, or if it is skipped or fails, readers get an empty string. Lookup
 * failures are logged and swallowed, so the thread always ends normally.
 */
package jp.obvanex.sdk.android.v2.device

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException
import jp.obvanex.sdk.android.v2.IContextWrapper
import jp.obvanex.sdk.android.v2.Logger

class IfaProvider(contextWrapper: IContextWrapper) : IIfaProvider {

    @Volatile
    override var ifa: String = ""

    init {
        // the advertising id lookup blocks, so it runs on its own thread
        Thread {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(contextWrapper.getContext)
                // When no info comes back or ad tracking is limited, ifa is left empty instead of
                // holding the id.
                if (adInfo == null || adInfo.isLimitAdTrackingEnabled) {
                    return@Thread
                }
                val id = adInfo.id
                if (id == null || id.isEmpty()) {
                    return@Thread
                }
                // The only assignment, made at most once and only for a non-empty id.
                ifa = id
            } catch (e: IOException) {
                Logger.error("Failed to get AdvertisingIdInfo.", e)
            } catch (e: GooglePlayServicesNotAvailableException) {
                Logger.error("Failed to get AdvertisingIdInfo.", e)
            } catch (e: GooglePlayServicesRepairableException) {
                Logger.error("Failed to get AdvertisingIdInfo.", e)
            } catch (e: NullPointerException) {
                Logger.error("Failed to get AdvertisingIdInfo.", e)
            } catch (e: IllegalStateException) {
                Logger.error("Failed to get AdvertisingIdInfo.", e)
                // Logged, and the thread ends normally; the constructor's caller has already
                // returned.
            } catch (e: VerifyError) {
                Logger.error("Failed to get AdvertisingIdInfo. Exception: VerifyError")
            }
        }.start()
    }
}
