package com.raldenor.core.common.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

/**
 * @deprecated No longer needed: WorkManager handles heartbeat without battery whitelist.
 * Kept for backward compatibility — will be removed in a future release.
 */
@Deprecated("No longer needed: WorkManager handles heartbeat without battery whitelist. Kept for backward compatibility — will be removed in a future release.")
object BatteryOptimizationHelper {
    /** Returns true if this app has been whitelisted from battery optimizations. */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        // Asks the system on each call, so the result reflects a whitelist change made while the
        // app is running.
        val pm = context.getSystemService(PowerManager::class.java)!!
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /** Intent to show a single dialog asking for battery optimization exemption directly. */
    fun buildRequestIgnoreBatteryOptimizationsIntent(context: Context): Intent {
        return Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
            // The request action targets one app, identified by a "package:" URI, so this data is
            // needed.
            data = Uri.parse("package:${context.packageName}")
        }
    }

    /** Intent to the battery optimization settings list. */
    fun buildBatterySettingsIntent(): Intent {
        // Carries no package, so the list opens unfiltered.
        return Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
    }
}
