/*
 * Writes the given flag under NETWORK_NOTIFICATIONS when invoked on a MutablePreferences,
 * overwriting any earlier stored value.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

private class SetNetworkNotificationsEdit(private val enabled: Boolean) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesKeys.NETWORK_NOTIFICATIONS] = enabled
    }
}
