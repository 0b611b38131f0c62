/*
 * Shows a placeholder screen for fiat withdrawals: a scaffold whose top bar carries a localized
 * title and calls onBack when its back action is used, above a notice that the feature is not yet
 * available.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.investor_cabinet.R

/**
 * Holds no state; the caller decides what going back means through onBack.
 */
@Composable
fun FiatWithdrawScreen(
    onBack: () -> Unit,
) {
    val colors = PNSemanticTheme.colors
    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = stringResource(R.string.fiat_withdraw_title),
                onBackClick = onBack,
            )
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.Center,
        ) {
            // The Box centers the whole column, while Arrangement.Top only stacks the two texts
            // from the column's own top.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Unlike the title, both notice strings are hard-coded, so they stay in English in
                // every locale.
                Text(
                    text = "Coming Soon",
                    color = colors.textPrimary,
                    style = PNRedesignTypography.sectionTitle,
                )
                Spacer(Modifier.height(8.dp))
                // The muted theme color sets this line apart as secondary to the heading above it.
                Text(
                    text = "Fiat withdrawals are under development",
                    color = colors.textMuted,
                    style = PNRedesignTypography.infoNote,
                )
            }
        }
    }
}
