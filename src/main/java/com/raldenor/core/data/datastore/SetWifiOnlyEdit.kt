/*
 * Suspend block shaped like a DataStore edit transform, where each call stores the captured flag
 * under the Wi-Fi-only key.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetWifiOnlyEdit(private val enabled: Boolean) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferences.PreferencesKeys.WIFI_ONLY] = enabled
    }
}
