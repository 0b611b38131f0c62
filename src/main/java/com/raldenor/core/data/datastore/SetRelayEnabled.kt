/*
 * Turns the relay on or off by storing the given flag under its preference key.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

internal suspend fun MutablePreferences.setRelayEnabled(enabled: Boolean) {
    this[PreferencesKeys.RELAY_ENABLED] = enabled
}
