/*
 * Writes the digest mode string into the supplied preferences exactly as given, without checking
 * it against any set of modes.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun applyReferralEarningDigestMode(preferences: MutablePreferences, mode: String) {
    preferences[UserPreferences.PreferencesKeys.REFERRAL_EARNING_DIGEST_MODE] = mode
}
