/*
 * Maps each upstream Preferences snapshot to the stored wallet address, emitting null when the key
 * is unset.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Unlike the neighbouring flows, no fallback is supplied, so collectors must handle null.
 */
class WalletAddressFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { preferences ->
            collector.emit(preferences[PreferencesKeys.REFERENCE_WALLET_ADDRESS])
        }
    }
}
