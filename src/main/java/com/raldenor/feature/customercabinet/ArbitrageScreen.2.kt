package com.raldenor.feature.customercabinet

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.localPNRedesignColors
import com.raldenor.core.designsystem.theme.localPNRedesignStrokes

// Private composables that draw the arbitrage waiting panel and the support notice.
@Composable
private fun ArbitrageWaitingPanel(
    status: String,
) {
    // Colors and strokes come from composition locals, so the panel takes whichever redesign theme
    // encloses it.
    val colors = localPNRedesignColors.current
    val strokes = localPNRedesignStrokes.current

    PNRedesignBlock(accent = strokes.accent) {
        // Any status other than "searching" or "degraded" is shown as loading.
        val title = when (status) {
            "searching" -> stringResource(R.string.arbitrage_searching)
            "degraded" -> stringResource(R.string.arbitrage_degraded)
            else -> stringResource(R.string.arbitrage_loading)
        }
        Text(
            text = title,
            color = colors.textPrimary,
            fontWeight = FontWeight.Bold,
            style = PNRedesignTypography.blockName,
        )
        // The description is the same for every status; only the title above changes.
        Text(
            text = stringResource(R.string.arbitrage_waiting_desc),
            color = colors.textNote,
            style = PNRedesignTypography.hint,
        )
    }
}

/**
 * The message is shown exactly as passed, with no resource lookup, so the caller must supply
 * already-localized text.
 */
@Composable
private fun ArbitrageSupportNotice(
    message: String,
) {
    val colors = localPNRedesignColors.current

    Text(
        text = message,
        color = colors.textPrimary,
        style = PNRedesignTypography.hint,
    )
}
