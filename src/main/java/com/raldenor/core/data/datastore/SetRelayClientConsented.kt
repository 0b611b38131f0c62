/*
 * Records whether the relay client consented by storing the given flag, replacing any earlier
 * value.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys

internal suspend fun MutablePreferences.setRelayClientConsented(consented: Boolean) {
    this[PreferencesKeys.RELAY_CLIENT_CONSENTED] = consented
}
