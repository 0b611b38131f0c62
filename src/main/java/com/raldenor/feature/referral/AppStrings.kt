package com.raldenor.feature.referral

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

// Tab labels of the referral screen.
internal object AppStrings {
    val dashboardLabel: String
        @Composable get() = stringResource(R.string.referral_tab_dashboard)
    val referralPartnerKitLabel: String
        @Composable get() = stringResource(R.string.referral_tab_partner_kit)
    val networkLabel: String
        @Composable get() = stringResource(R.string.referral_tab_network)
    val referralChallengesTabLabel: String
        @Composable get() = stringResource(R.string.referral_tab_challenges)
    val referralEarningsTab: String
        @Composable get() = stringResource(R.string.referral_tab_earnings)
    val referralLeaderboardLabel: String
        @Composable get() = stringResource(R.string.referral_tab_leaderboard)
    val referralTeamsTabLabel: String
        @Composable get() = stringResource(R.string.referral_tab_teams)
}
