/*
 * Maps each preferences snapshot to the relay bandwidth limit, in megabytes.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun Flow<Preferences>.relayBandwidthLimit(): Flow<Int> =
    map { it.relayBandwidthLimitMb() }
