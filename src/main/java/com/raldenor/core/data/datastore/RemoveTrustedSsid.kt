/*
 * Removes one SSID from the stored trusted SSID set inside a preferences edit.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.removeTrustedSsid(ssid: String) {
    val existing = this[UserPreferences.PreferencesKeys.TRUSTED_SSIDS] ?: emptySet()
    // A missing set is written back as an empty set.
    this[UserPreferences.PreferencesKeys.TRUSTED_SSIDS] = existing - ssid
}
