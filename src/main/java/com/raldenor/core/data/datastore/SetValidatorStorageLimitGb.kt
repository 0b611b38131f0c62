/*
 * Saves the validator storage limit in gigabytes, clamped to the range 10 to 500.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys
import kotlin.ranges.coerceIn

internal suspend fun MutablePreferences.setValidatorStorageLimitGb(valueGb: Int) {
    // For example, 5 is stored as 10 and 800 as 500.
    this[PreferencesKeys.VALIDATOR_STORAGE_LIMIT_GB] = valueGb.coerceIn(10, 500)
}
