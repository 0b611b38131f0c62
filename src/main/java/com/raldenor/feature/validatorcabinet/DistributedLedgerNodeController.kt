/*
 * Keeps the node opt-in choices and storage limit in a private preferences file and starts or
 * stops DistributedLedgerNodeService to match them. update clamps and saves the settings, then
 * drives the service. snapshot reads them back with the same 1 to 500 clamp, so callers always see
 * an in-range limit.
 */
package com.raldenor.feature.validatorcabinet

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.ranges.coerceIn

@Singleton
class DistributedLedgerNodeController @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Synchronized so two concurrent updates can't interleave one call's preference write with the
     * other's service start or stop.
     */
    @Synchronized
    fun update(validationOptIn: Boolean, storageOptIn: Boolean, storageLimitGb: Int) {
        val settings = DistributedLedgerNodeSettings(
            validationOptIn = validationOptIn,
            storageOptIn = storageOptIn,
            storageLimitGb = storageLimitGb.coerceIn(1, 500)
        )
        preferences.edit()
            .putBoolean(VALIDATION_OPT_IN, settings.validationOptIn)
            .putBoolean(STORAGE_OPT_IN, settings.storageOptIn)
            .putInt(STORAGE_LIMIT_GB, settings.storageLimitGb)
            .apply()

        val serviceIntent = Intent(context, DistributedLedgerNodeService::class.java)
        // The choice uses the settings object's enabled property, computed from the clamped
        // values.
        if (settings.enabled) {
            context.startForegroundService(serviceIntent)
        } else {
            context.stopService(serviceIntent)
        }
    }

    fun snapshot(): DistributedLedgerNodeSettings = DistributedLedgerNodeSettings(
        validationOptIn = preferences.getBoolean(VALIDATION_OPT_IN, false),
        storageOptIn = preferences.getBoolean(STORAGE_OPT_IN, false),
        storageLimitGb = preferences.getInt(STORAGE_LIMIT_GB, 50)
            .coerceIn(1, 500)
    )

    private companion object {
        const val PREFERENCES_NAME = "distributed_ledger_node_runtime_v1"
        const val VALIDATION_OPT_IN = "validation_opt_in"
        const val STORAGE_OPT_IN = "storage_opt_in"
        const val STORAGE_LIMIT_GB = "storage_limit_gb"
    }
}
