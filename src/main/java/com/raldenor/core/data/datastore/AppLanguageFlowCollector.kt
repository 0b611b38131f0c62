/*
 * Turns each Preferences snapshot into one AppLanguage for the wrapped collector.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AppLanguageFlowCollector<T>(private val collector: FlowCollector<AppLanguage>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val code = (value as Preferences).get(UserPreferences.PreferencesKeys.APP_LANGUAGE) ?: AppLanguage.SYSTEM.code
        // A stored code that matches no entry also yields SYSTEM, so every snapshot emits a
        // non-null language.
        collector.emit(AppLanguage.entries.find { it.code == code } ?: AppLanguage.SYSTEM)
    }
}
