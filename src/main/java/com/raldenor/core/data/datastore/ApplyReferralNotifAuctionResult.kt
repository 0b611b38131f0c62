/*
 * Sets the auction-result referral notification flag in the caller's mutable preferences,
 * overwriting any earlier value.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun applyReferralNotifAuctionResult(preferences: MutablePreferences, enabled: Boolean) {
    preferences[UserPreferences.PreferencesKeys.REFERRAL_NOTIF_AUCTION_RESULT] = enabled
}
