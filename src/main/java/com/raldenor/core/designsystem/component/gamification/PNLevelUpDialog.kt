package com.raldenor.core.designsystem.component.gamification

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.XPGold

/**
 * Level-up celebration: the new level and its tier (bronze for levels 1-10, silver 11-20, gold
 * 21-30, platinum 31-40, diamond above). Dismissing or confirming calls onDismiss.
 */
@Composable
fun PNLevelUpDialog(
    levelRank: Int,
    onDismiss: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    val tier = when ((levelRank - 1) / 10) {
        0 -> R.string.levelup_tier_bronze
        1 -> R.string.levelup_tier_silver
        2 -> R.string.levelup_tier_gold
        3 -> R.string.levelup_tier_platinum
        else -> if (levelRank < 1) R.string.levelup_tier_bronze else R.string.levelup_tier_diamond
    }
    PNRedesignDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = stringResource(R.string.levelup_title),
                style = PNRedesignTypography.blockName,
                color = colors.textPrimary,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            ) {
                Text(text = "$levelRank", color = XPGold, fontSize = 56.sp, style = PNRedesignTypography.number)
                Text(
                    text = stringResource(R.string.levelup_tier_label, stringResource(tier)),
                    color = colors.textPrimary,
                    style = PNRedesignTypography.hint,
                )
                Text(
                    text = stringResource(R.string.levelup_motivation),
                    color = colors.textNote,
                    style = PNRedesignTypography.label,
                    textAlign = TextAlign.Center,
                )
            }
        },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.levelup_awesome),
                onClick = onDismiss,
                size = PNRedesignButtonSize.Sm,
            )
        },
    )
}
