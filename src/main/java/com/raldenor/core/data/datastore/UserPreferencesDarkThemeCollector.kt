/*
 * Turns each ThemeMode into a Boolean that is true only when the mode equals DARK, and false for
 * every other mode.
 */
package com.raldenor.core.data.datastore

import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesDarkThemeCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<ThemeMode> {
    override suspend fun emit(value: ThemeMode) {
        collector.emit(value == ThemeMode.DARK)
    }
}
