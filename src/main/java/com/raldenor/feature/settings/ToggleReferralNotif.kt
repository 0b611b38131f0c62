package com.raldenor.feature.settings

internal suspend fun SettingsViewModel.toggleReferralNotif(intent: SettingsIntent) {
        // Any other intent type throws ClassCastException here.
        val ToggleReferralNotif = intent as SettingsIntent.ToggleReferralNotif
        // An unknown field name matches no branch, so nothing is saved and no error is raised.
        when (ToggleReferralNotif.field) {
            "earning" -> userPreferences.setReferralNotifEarning(ToggleReferralNotif.enabled)
            "auction_result" -> userPreferences.setReferralNotifAuctionResult(ToggleReferralNotif.enabled)
            "withdrawal" -> userPreferences.setReferralNotifWithdrawal(ToggleReferralNotif.enabled)
            "weekly_report" -> userPreferences.setReferralNotifWeeklyReport(ToggleReferralNotif.enabled)
            "rank_up" -> userPreferences.setReferralNotifRankUp(ToggleReferralNotif.enabled)
            "bid_outbid" -> userPreferences.setReferralNotifBidOutbid(ToggleReferralNotif.enabled)
            "new_referral" -> userPreferences.setReferralNotifNewReferral(ToggleReferralNotif.enabled)
        }
    }
