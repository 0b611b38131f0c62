package com.raldenor.core.data.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Flow that emits the mobile data limit in MB.
 */
fun DataStore<Preferences>.getMobileDataLimitMb(): Flow<Int> {
    // Falls back to 500 MB when no limit has been stored.
    return this.data.map { prefs -> prefs[UserPreferences.PreferencesKeys.MOBILE_DATA_LIMIT_MB] ?: 500 }
}
