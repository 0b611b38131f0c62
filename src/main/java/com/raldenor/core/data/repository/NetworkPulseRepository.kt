/*
 * Exposes the latest network pulse as a state flow, null until the first result.
 */
package com.raldenor.core.data.repository

import kotlinx.coroutines.flow.StateFlow

interface NetworkPulseRepository {
    val pulse: StateFlow<NetworkPulseData?>
}
