package com.raldenor.feature.referral.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.raldenor.feature.referral.ReferralIntent
import com.raldenor.feature.referral.SharePlatform

/**
 * Dashboard item with the invite banner, which shares through the system share sheet.
 */
internal class InviteItem(
    private val onIntent: (ReferralIntent) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Always shares through the share sheet, unlike the code section, which passes on whatever
        // platform its callback receives.
        InviteBanner(
            onInviteClick = { onIntent(ReferralIntent.ShareVia(SharePlatform.SHARE_SHEET)) }
        )
    }
}
