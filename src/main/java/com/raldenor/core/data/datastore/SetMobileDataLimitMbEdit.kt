/*
 * Stores a mobile data limit in megabytes under MOBILE_DATA_LIMIT_MB, clamping it before the
 * write.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

private class SetMobileDataLimitMbEdit(private val limitMb: Int) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        // Out-of-range input is clamped rather than rejected: -5 becomes 0 and 25000 becomes
        // 10000.
        val clamped = limitMb.coerceIn(0, 10_000)
        prefs[PreferencesKeys.MOBILE_DATA_LIMIT_MB] = clamped
    }
}
