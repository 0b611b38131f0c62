/*
 * Wipes the per-user settings in one edit: node mode, chosen role, onboarding state, cached
 * avatar, reference wallet, auto-start, the investor cabinet options, validator storage and update
 * settings, and the work schedule.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.clearUserSpecificData() {
    // Keys not listed here, such as the trusted SSIDs and the relay settings, are kept.
    remove(UserPreferences.PreferencesKeys.NODE_MODE)
    remove(UserPreferences.PreferencesKeys.ROLE_SELECTED)
    remove(UserPreferences.PreferencesKeys.ONBOARDING_COMPLETED)
    remove(UserPreferences.PreferencesKeys.CACHED_AVATAR_URL)
    remove(UserPreferences.PreferencesKeys.REFERENCE_WALLET_ADDRESS)
    remove(UserPreferences.PreferencesKeys.AUTO_START_NODE)
    remove(UserPreferences.PreferencesKeys.INVESTOR_CABINET_THEME)
    remove(UserPreferences.PreferencesKeys.INVESTOR_CABINET_TAB)
    remove(UserPreferences.PreferencesKeys.INVESTOR_CABINET_ENABLED)
    remove(UserPreferences.PreferencesKeys.VALIDATOR_STORAGE_LIMIT_GB)
    remove(UserPreferences.PreferencesKeys.VALIDATOR_AUTO_UPDATE_ENABLED)
    remove(UserPreferences.PreferencesKeys.WORK_SCHEDULE_ENABLED)
    remove(UserPreferences.PreferencesKeys.WORK_SCHEDULE_START)
    remove(UserPreferences.PreferencesKeys.WORK_SCHEDULE_END)
}
