/*
 * Resolves each Preferences snapshot to one NodeMode for the wrapped collector.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class NodeModeFlowCollector<T>(private val collector: FlowCollector<NodeMode>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val code = (value as Preferences).get(UserPreferences.PreferencesKeys.NODE_MODE) ?: NodeMode.NETWORK_PROVIDER.code
        // A missing key or a code that matches no entry both yield NETWORK_PROVIDER.
        collector.emit(NodeMode.entries.find { it.code == code } ?: NodeMode.NETWORK_PROVIDER)
    }
}
