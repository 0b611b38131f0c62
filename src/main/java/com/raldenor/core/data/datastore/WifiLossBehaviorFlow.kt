package com.raldenor.core.data.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Flow that emits the WiFi loss behavior setting, derived from the
 * wifi-only and mobile data preferences.
 */
fun DataStore<Preferences>.getWifiLossBehavior(): Flow<WifiLossBehavior> {
    return this.data.map { prefs ->
        val wifiOnly = prefs[UserPreferences.PreferencesKeys.WIFI_ONLY] ?: false
        val allowMobile = prefs[UserPreferences.PreferencesKeys.ALLOW_MOBILE_DATA] ?: true
        when {
            // Wifi-only is checked first, so it yields ASK even when mobile data is allowed. With
            // neither key stored, the result is CONTINUE.
            wifiOnly -> WifiLossBehavior.ASK
            allowMobile -> WifiLossBehavior.CONTINUE
            else -> WifiLossBehavior.PAUSE
        }
    }
}
