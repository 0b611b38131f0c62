/*
 * Builds the decoration lambda that a text field calls with its inner content, so the tx hash
 * input can show a muted monospace hint.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticColors

// Decoration for the tx hash field: shows a placeholder while the field is empty.
internal fun claimStepTxHashLambda(
    txHashText: String,
    semantic: PNSemanticColors,
): @Composable (@Composable () -> Unit) -> Unit = { inner ->
    if (txHashText.length == 0) {
        // The hint is emitted before inner(), and only while txHashText is empty; any character,
        // even a space, hides it.
        Text(
            text = "0x...",
            color = semantic.textMuted,
            fontFamily = PNFonts.mono,
            style = PNRedesignTypography.infoNote,
        )
    }
    inner()
}
