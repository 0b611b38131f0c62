package com.raldenor.feature.customercabinet

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

// Balance panel showing the committed balance and, when present, the signed change below it.
@Composable
private fun ArbitrageBalancePanel(
    presentation: ArbitrageBalancePresentation,
) {
    val colors = LocalPNRedesignColors.current
    // Shared by background and border so their rounded corners line up.
    val shape = RoundedCornerShape(18.dp)
    // A polite live region lets accessibility services announce balance changes without
    // interrupting current speech.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        colors.success.copy(alpha = 0.16f),
                        colors.primaryCyan.copy(alpha = 0.10f),
                    ),
                ),
                shape = shape,
            )
            .border(
                border = BorderStroke(1.dp, colors.success.copy(alpha = 0.55f)),
                shape = shape,
            )
            .padding(PNRedesignSpacing.gapSmall)
            .semantics { liveRegion = LiveRegionMode.Polite },
    ) {
        // The whole presentation is the target state, so any change that makes it unequal,
        // including a new delta alone, replays the transition. The new value fades in over 420 ms
        // while scaling up from 94%, and the old one fades out in 160 ms so the two overlap only
        // briefly.
        AnimatedContent(
            targetState = presentation,
            transitionSpec = {
                (
                    fadeIn(animationSpec = tween(420)) +
                        scaleIn(
                            animationSpec = tween(420),
                            initialScale = 0.94f,
                        )
                    ).togetherWith(fadeOut(animationSpec = tween(160)))
            },
            label = "arbitrageCommittedBalance",
        ) { balance ->
            Column {
                // Read from the lambda's balance rather than presentation, so outgoing content
                // keeps showing its old values while it fades.
                Text(
                    text = stringResource(R.string.arbitrage_available_balance),
                    style = PNRedesignTypography.label,
                    color = colors.textNote,
                )
                Text(
                    text = formatArbitrageAtomic(balance.atomic, balance.asset),
                    style = PNRedesignTypography.blockName,
                    color = colors.success,
                    fontWeight = FontWeight.Bold,
                )
                // No row is reserved when there is no delta, so the panel's height changes.
                balance.deltaAtomic?.let { delta ->
                    Text(
                        text = formatArbitrageSignedAtomic(delta, balance.asset),
                        style = PNRedesignTypography.hint,
                        color = colors.success,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
