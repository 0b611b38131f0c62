/*
 * Presents a Preferences flow as a Boolean flow. Collecting it collects the source and maps each
 * snapshot through ValidatorAutoUpdateCollector.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences

internal class ValidatorAutoUpdateFlow(
    private val source: kotlinx.coroutines.flow.Flow<Preferences>,
) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        source.collect(com.raldenor.core.data.datastore.ValidatorAutoUpdateCollector(collector))
    }
}
