/*
 * Adapts a Preferences flow into a ThemeMode flow. Each collection subscribes to the source and
 * resolves every snapshot through ThemeModeCollector.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences

internal class ThemeModeFlow(
    private val source: kotlinx.coroutines.flow.Flow<Preferences>,
) : kotlinx.coroutines.flow.Flow<ThemeMode> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<ThemeMode>) {
        source.collect(com.raldenor.core.data.datastore.ThemeModeCollector(collector))
    }
}
