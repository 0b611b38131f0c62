/*
 * Reads the trusted relay country, or null when none is stored.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences

internal fun Preferences.relayTrustedCountry() = this[UserPreferences.PreferencesKeys.RELAY_TRUSTED_COUNTRY]
