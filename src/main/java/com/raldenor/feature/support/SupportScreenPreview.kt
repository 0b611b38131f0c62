package com.raldenor.feature.support

import androidx.compose.runtime.Composable

/**
 * Preview for [SupportScreen].
 * Uses shared [SupportScreenContent].
 */
internal val supportScreenPreview: @Composable () -> Unit = {
    SupportScreenContent(
        state = SupportState(openTicketsCount = 1),
        onIntent = {},
    )
}
