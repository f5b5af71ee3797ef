/*
 * Starts an optional network-monitoring library through reflection, deciding at most once per
 * process. A call with a null context or a mode other than 1 returns without deciding, so a later
 * call can still try. Otherwise the version gate and the sampling gate run first; failing either
 * one latches monitoring off. Passing both runs the library's static initialize if the class is
 * present, then latches it on.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context

import java.util.Random

internal object CytazoNetworkMonitoringUtil {

    /**
     * The class is looked up by name, so the library is needed only at runtime and never at
     * compile time.
     */
    const val NETWORK_MONITOR_CLASS_NAME =
        "jp.co.glossom.adfnetworkmonitoring.AdfNetworkMonitoring"

    /**
     * Null means undecided; once set to false or true, every later start call returns immediately.
     */
    private var monitoringEnabled: Boolean? = null

    fun start(
        context: Context?,
        supplierId: String?,
        monitoringId: String?,
        applicationId: String?,
        monitoringMode: Int,
        minimumVersion: String,
        samplingRate: Int
    ) {
        if (monitoringEnabled != null || context == null) {
            return
        }
        if (monitoringMode != 1) {
            return
        }
        // Disabled when this version is below the required minimum
        val version = "4.4.0"
        // With version 4.4.0, a minimum of "4.5" compares 4 = 4 and then 4 < 5, so monitoring is
        // latched off; a blank minimum skips the check.
        if (minimumVersion.isNotBlank() && compareVersion(version, minimumVersion) < 0) {
            monitoringEnabled = false
            return
        }
        // A rate of 100 or more always passes and 0 or less never does. At 30, nextInt(100) yields
        // 0 to 99 and monitoring continues only for 0 to 29, about 30% of calls.
        if (samplingRate < 100 && (samplingRate <= 0 || samplingRate <= Random().nextInt(100))) {
            monitoringEnabled = false
            return
        }
        try {
            var existClass = try {
                Class.forName(NETWORK_MONITOR_CLASS_NAME)
                true
            } catch (e: ClassNotFoundException) {
                false
            }
            if (existClass) {
                // A null receiver is passed to invoke because initialize is called as a static
                // method.
                Class.forName(NETWORK_MONITOR_CLASS_NAME)
                    .getMethod(
                        "initialize",
                        Context::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java
                    )
                    .invoke(
                        null,
                        context,
                        supplierId,
                        monitoringId,
                        applicationId
                    )
            }
        } catch (e: Exception) {

        }

        // Set whenever the gates passed, including when the class is absent or the reflective call
        // threw.
        monitoringEnabled = true
    }

    /**
     * Compares dot-separated parts as integers; a missing or non-numeric part counts as 0. So
     * "4.4" equals "4.4.0", and "4.4.0" against "4.10" gives 4 < 10, returning a negative value.
     */
    private fun compareVersion(a: String, b: String): Int {
        val x = a.trim().split(".")
        val y = b.trim().split(".")
        for (i in 0 until maxOf(x.size, y.size)) {
            val p = x.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val q = y.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (p != q) return p.compareTo(q)
        }
        return 0
    }
}
