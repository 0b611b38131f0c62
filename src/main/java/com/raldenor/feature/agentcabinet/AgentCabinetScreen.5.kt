package com.raldenor.feature.agentcabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

@Composable
private fun AgentAccessPlanCard(
    palette: Palette,
    plan: AgentAccessPlan,
    isPurchasing: Boolean,
    onPurchase: () -> Unit,
) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(PNRedesignSpacing.gapSmall),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // The weight gives the text column all width the button leaves free, so long plan
            // names wrap instead of pushing the button out of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = plan.name,
                    color = palette.text,
                    style = PNRedesignTypography.blockName,
                )
                // The first "$" is a literal dollar sign and "${...}" inserts the price, so a
                // priceUsdt of 9.99 shows as "$9.99". The sessions count is placed before a fixed
                // word.
                Text(
                    text = "${plan.sessions} сессий · $${plan.priceUsdt}",
                    color = palette.textSecondary,
                    style = PNRedesignTypography.hint,
                )
            }
            // Keeps a gap even when the text fills its column.
            Spacer(Modifier.width(PNRedesignSpacing.gapSmall))
            // Disabled while isPurchasing is true, so repeat taps cannot start a second purchase.
            PNRedesignButton(
                text = "${plan.pricePnode} PNODE",
                onClick = onPurchase,
                size = PNRedesignButtonSize.Sm,
                enabled = !isPurchasing,
            )
        }
    }
}
