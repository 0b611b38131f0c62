/*
 * Deletes the stored reference wallet address from the preferences being edited.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.clearReferenceWalletAddress() {
    remove(UserPreferences.PreferencesKeys.REFERENCE_WALLET_ADDRESS)
}
