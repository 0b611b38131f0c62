/*
 * Renders five share buttons in a flow row, each reporting its own platform through onShare. All
 * of them are disabled while isLoading is true. Most colors come from the caller-supplied semantic
 * palette, while the share-sheet button reads the theme's colors during composition.
 */
package com.raldenor.feature.referral.components

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.raldenor.core.designsystem.theme.PNSemanticColors
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.SharePlatform

private class ReferralCodeSectionShareButtons(
    private val semantic: PNSemanticColors,
    private val onShare: (SharePlatform) -> Unit,
    private val isLoading: Boolean,
) {
    /**
     * Buttons appear in the order Telegram, WhatsApp, Instagram, Twitter, then the system share
     * sheet.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun FlowRowScope.invoke() {
            ShareButton(
                platform = SharePlatform.TELEGRAM,
                color = semantic.accent,
                onClick = { onShare(SharePlatform.TELEGRAM) },
                enabled = !isLoading
            )
            ShareButton(
                platform = SharePlatform.WHATSAPP,
                color = semantic.success,
                onClick = { onShare(SharePlatform.WHATSAPP) },
                enabled = !isLoading
            )
            // Unlike its siblings, this color is a literal instead of coming from the semantic
            // palette.
            ShareButton(
                platform = SharePlatform.INSTAGRAM,
                color = Color(0xFFE1306C),
                onClick = { onShare(SharePlatform.INSTAGRAM) },
                enabled = !isLoading
            )
            ShareButton(
                platform = SharePlatform.TWITTER,
                color = semantic.accentHover,
                onClick = { onShare(SharePlatform.TWITTER) },
                enabled = !isLoading
            )
            // Reads PNSemanticTheme.colors rather than the semantic field, so it matches
            // semantic.accent only when the caller passed the current theme's colors.
            ShareButton(
                platform = SharePlatform.SHARE_SHEET,
                color = PNSemanticTheme.colors.accent,
                onClick = { onShare(SharePlatform.SHARE_SHEET) },
                enabled = !isLoading
            )
    }
}
