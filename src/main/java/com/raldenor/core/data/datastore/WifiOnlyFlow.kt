/*
 * Exposes the stored wifi-only setting as a Flow, emitting one Boolean per published preferences
 * snapshot.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Flow that emits the current wifi-only preference.
 */
fun DataStore<Preferences>.getWifiOnly(): Flow<Boolean> {
    // A missing key reads as false.
    return this.data.map { prefs -> prefs[UserPreferences.PreferencesKeys.WIFI_ONLY] ?: false }
}
