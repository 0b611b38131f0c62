/*
 * Turns each upstream preferences snapshot into one Boolean for the onboarding-completed key, with
 * one emission per snapshot.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OnboardingCompletedFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // A missing key reads as false, so an unset preference means onboarding is not completed.
        upstream.collect { prefs ->
            collector.emit(prefs[UserPreferences.PreferencesKeys.ONBOARDING_COMPLETED] ?: false)
        }
    }
}
