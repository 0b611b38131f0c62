/*
 * Reads the relay bandwidth limit, or 500 MB when it is unset.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences

internal fun Preferences.relayBandwidthLimitMb(): Int =
    this[UserPreferences.PreferencesKeys.RELAY_BANDWIDTH_LIMIT_MB] ?: 500
