/*
 * Exposes the stored network-notifications setting as a Flow, mapping each preferences snapshot
 * the DataStore publishes to a Boolean.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Flow that emits whether network notifications are enabled.
 */
fun DataStore<Preferences>.getNetworkNotifications(): Flow<Boolean> {
    // A missing key reads as true, so notifications count as enabled.
    return this.data.map { prefs -> prefs[UserPreferences.PreferencesKeys.NETWORK_NOTIFICATIONS] ?: true }
}
