/*
 * Routes a referral notification toggle to the preference setter that matches its field key.
 */
package com.raldenor.feature.settings

internal suspend fun SettingsViewModel.toggleReferralNotif(intent: SettingsIntent) {
        val toggle = intent as SettingsIntent.ToggleReferralNotif
        // Keys must match exactly, including case. An unknown field matches no branch and nothing
        // is written, so "rankUp" is dropped silently.
        when (toggle.field) {
            "earning" -> userPreferences.setReferralNotifEarning(toggle.enabled)
            "auction_result" -> userPreferences.setReferralNotifAuctionResult(toggle.enabled)
            "withdrawal" -> userPreferences.setReferralNotifWithdrawal(toggle.enabled)
            "weekly_report" -> userPreferences.setReferralNotifWeeklyReport(toggle.enabled)
            "rank_up" -> userPreferences.setReferralNotifRankUp(toggle.enabled)
            "bid_outbid" -> userPreferences.setReferralNotifBidOutbid(toggle.enabled)
            "new_referral" -> userPreferences.setReferralNotifNewReferral(toggle.enabled)
        }
    }
