/*
 * Stores the silent mode flag in a preferences edit, overwriting any value already held there.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

internal suspend fun MutablePreferences.setSilentMode(enabled: Boolean) {
    this[PreferencesKeys.SILENT_MODE] = enabled
}
