/*
 * Resolves a ThemeMode from each Preferences snapshot and emits it. A stored THEME_MODE code takes
 * priority, and only an absent code lets the DARK_THEME Boolean choose.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences

internal class ThemeModeCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<ThemeMode>,
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    /**
     * For example, an unrecognized THEME_MODE code with DARK_THEME true yields SYSTEM, not DARK.
     * The let block returns SYSTEM, which is non-null, so the elvis never reaches the when.
     */
    override suspend fun emit(value: Preferences) {
        // Without a stored theme mode, the DARK_THEME flag decides.
        val mode = value[UserPreferences.PreferencesKeys.THEME_MODE]
            ?.let { stored ->
                com.raldenor.core.data.datastore.ThemeMode.entries.firstOrNull { it.code == stored }
                    ?: com.raldenor.core.data.datastore.ThemeMode.SYSTEM
            }
            ?: when (value[UserPreferences.PreferencesKeys.DARK_THEME]) {
                true -> com.raldenor.core.data.datastore.ThemeMode.DARK
                false -> com.raldenor.core.data.datastore.ThemeMode.LIGHT
                // Neither key being stored gives SYSTEM.
                null -> com.raldenor.core.data.datastore.ThemeMode.SYSTEM
            }
        collector.emit(mode)
    }
}
