/*
 * Adds one SSID to the stored trusted set; a missing set starts empty, and a duplicate changes
 * nothing.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.addTrustedSsid(ssid: String) {
    val existing = this[UserPreferences.PreferencesKeys.TRUSTED_SSIDS] ?: emptySet()
    this[UserPreferences.PreferencesKeys.TRUSTED_SSIDS] = existing + ssid
}
