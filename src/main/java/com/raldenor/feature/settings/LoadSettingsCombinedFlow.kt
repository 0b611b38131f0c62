/*
 * Combines nine preference flows into one SettingsPreferences stream, emitting a full snapshot
 * whenever any source emits. Each value is read by its array position, so the flows must be passed
 * in the order of the indices below.
 */
package com.raldenor.feature.settings

import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.ThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/**
 * Fewer than nine flows makes the first combine throw IndexOutOfBoundsException. Extra flows are
 * still collected, but their values are ignored.
 */
class LoadSettingsCombinedFlow(private val flows: Array<Flow<Any?>>) : Flow<SettingsViewModel.SettingsPreferences> {

    // Values of an unexpected type fall back to the preference's default.
    override suspend fun collect(collector: FlowCollector<SettingsViewModel.SettingsPreferences>) = combine(*flows) { values ->
        val preferences = SettingsViewModel.SettingsPreferences(
            themeMode = (values[0] as? ThemeMode) ?: ThemeMode.SYSTEM,
            dynamicColor = (values[1] as? Boolean) ?: true,
            nodeMode = (values[2] as? NodeMode) ?: NodeMode.PERSONAL_SERVER,
            hideBalance = (values[3] as? Boolean) ?: false,
            showExchangeRate = (values[4] as? Boolean) ?: true,
            autoBackupSwaps = (values[5] as? Boolean) ?: true,
            onboardingSkipped = (values[6] as? Boolean) ?: false,
            notifSwapEnabled = (values[7] as? Boolean) ?: true,
            scheduledLiquidity = (values[8] as? Boolean) ?: false,
        )
        // A null value also falls back: a null at index 2 yields NodeMode.PERSONAL_SERVER.
        preferences
    }.collect(collector)
}
