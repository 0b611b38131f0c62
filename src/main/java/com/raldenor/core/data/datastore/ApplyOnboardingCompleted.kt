/*
 * Sets the onboarding-completed flag in the supplied mutable preferences, replacing whatever
 * boolean was stored before.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun applyOnboardingCompleted(preferences: MutablePreferences, completed: Boolean) {
    preferences[UserPreferences.PreferencesKeys.ONBOARDING_COMPLETED] = completed
}
