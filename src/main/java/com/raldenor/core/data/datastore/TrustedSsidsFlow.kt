package com.raldenor.core.data.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Flow that emits the set of trusted WiFi SSIDs.
 */
fun DataStore<Preferences>.getTrustedSsids(): Flow<Set<String>> {
    // With no stored value this emits an empty set rather than null.
    return this.data.map { prefs -> prefs[UserPreferences.PreferencesKeys.TRUSTED_SSIDS] ?: emptySet() }
}
