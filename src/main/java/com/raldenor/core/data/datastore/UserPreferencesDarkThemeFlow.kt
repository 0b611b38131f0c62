/*
 * Presents a dark-theme Boolean over a ThemeMode flow: each collect runs upstream once, emitting
 * one Boolean per mode, unchanged repeats included.
 */
package com.raldenor.core.data.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesDarkThemeFlow(
    private val upstream: Flow<ThemeMode>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(UserPreferencesDarkThemeCollector(collector))
    }
}
