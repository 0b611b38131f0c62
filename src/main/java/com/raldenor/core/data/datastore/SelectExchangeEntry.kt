/*
 * Records the chosen exchange entry actor id inside a preferences edit and overwrites any earlier
 * one.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.selectExchangeEntry(actorId: String) {
    this[UserPreferences.PreferencesKeys.EXCHANGE_ENTRY_ACTOR] = actorId
}
