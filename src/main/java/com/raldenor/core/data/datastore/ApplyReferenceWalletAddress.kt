/*
 * Stores a non-blank wallet address, or deletes the key so that a blank value leaves no entry
 * behind.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun applyReferenceWalletAddress(preferences: MutablePreferences, cleaned: String) {
    // Whitespace-only input counts as blank, so it removes the key instead of saving spaces.
    if (cleaned.isNotBlank()) {
        preferences[UserPreferences.PreferencesKeys.REFERENCE_WALLET_ADDRESS] = cleaned
    } else {
        preferences.remove(UserPreferences.PreferencesKeys.REFERENCE_WALLET_ADDRESS)
    }
}
