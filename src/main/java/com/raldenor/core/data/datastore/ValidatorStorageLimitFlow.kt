/*
 * Turns a Preferences flow into an Int flow. Each collection subscribes to the source and passes
 * every snapshot through ValidatorStorageLimitCollector.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences

internal class ValidatorStorageLimitFlow(
    private val source: kotlinx.coroutines.flow.Flow<Preferences>,
) : kotlinx.coroutines.flow.Flow<Int> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Int>) {
        source.collect(com.raldenor.core.data.datastore.ValidatorStorageLimitCollector(collector))
    }
}
