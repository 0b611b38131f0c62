/*
 * Stores the relay trusted country string as given, overwriting whatever value that key held
 * before.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

internal suspend fun MutablePreferences.setRelayTrustedCountry(country: String) {
    this[PreferencesKeys.RELAY_TRUSTED_COUNTRY] = country
}
