/*
 * Binds the code part of ReferralState to ReferralCodeSection and maps each of its callbacks to a
 * ReferralIntent sent through onIntent.
 */
package com.raldenor.feature.referral.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.raldenor.feature.referral.ReferralIntent
import com.raldenor.feature.referral.ReferralState

/**
 * Dashboard item showing the referral code and link with copy, share and retry actions.
 */
internal class ReferralCodeItem(
    private val state: ReferralState,
    private val onIntent: (ReferralIntent) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        // A missing code gives empty strings; hasError is true only when code is null and loading
        // has finished, so a null code while loading shows as loading; onShare forwards whichever
        // platform the section passes.
        ReferralCodeSection(
            code = state.code?.code ?: "",
            link = state.code?.link ?: "",
            onCopyCode = { onIntent(ReferralIntent.CopyCode) },
            onCopyLink = { onIntent(ReferralIntent.CopyLink) },
            onShare = { onIntent(ReferralIntent.ShareVia(it)) },
            isLoading = state.isCodeLoading,
            hasError = state.code == null && !state.isCodeLoading,
            onRetry = { onIntent(ReferralIntent.GenerateCode) },
        )
    }
}
