package com.raldenor.core.data.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Flow that emits whether allowing mobile data is enabled.
 */
fun DataStore<Preferences>.getAllowMobileData(): Flow<Boolean> {
    // An unset key reads as true, matching the default used when deriving WifiLossBehavior.
    return this.data.map { prefs -> prefs[UserPreferences.PreferencesKeys.ALLOW_MOBILE_DATA] ?: true }
}
