/*
 * Contract for observing connectivity as StateFlows: the detailed state and a plain boolean.
 */
package com.raldenor.core.network

import kotlinx.coroutines.flow.StateFlow

/**
 * Exposes live connectivity state.
 */
interface ConnectionStatusProvider {
    val connectionState: StateFlow<ConnectionState>
    val isConnected: StateFlow<Boolean>
}
