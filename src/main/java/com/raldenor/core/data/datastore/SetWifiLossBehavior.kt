/*
 * Maps a Wi-Fi loss behavior onto two stored flags, writing both each time so no stale half of an
 * earlier pair remains.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

internal suspend fun MutablePreferences.setWifiLossBehavior(behavior: WifiLossBehavior) {
    when (behavior) {
        WifiLossBehavior.PAUSE -> {
            this[PreferencesKeys.WIFI_ONLY] = false
            this[PreferencesKeys.ALLOW_MOBILE_DATA] = false
        }
        // Only ASK sets WIFI_ONLY and only CONTINUE sets ALLOW_MOBILE_DATA, so each behavior gives
        // its own pair.
        WifiLossBehavior.ASK -> {
            this[PreferencesKeys.WIFI_ONLY] = true
            this[PreferencesKeys.ALLOW_MOBILE_DATA] = false
        }
        WifiLossBehavior.CONTINUE -> {
            this[PreferencesKeys.WIFI_ONLY] = false
            this[PreferencesKeys.ALLOW_MOBILE_DATA] = true
        }
    }
}
