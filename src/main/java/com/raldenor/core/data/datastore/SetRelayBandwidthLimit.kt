/*
 * Writes the relay bandwidth limit, in megabytes, into a preferences edit exactly as given.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

internal suspend fun MutablePreferences.setRelayBandwidthLimit(mb: Int) {
    this[PreferencesKeys.RELAY_BANDWIDTH_LIMIT_MB] = mb
}
