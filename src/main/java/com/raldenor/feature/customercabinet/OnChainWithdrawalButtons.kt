/*
 * Shows one small button per withdrawal asset symbol and stores the tapped symbol in caller-owned
 * state, acting as a single-choice selector.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant

// Selected asset is highlighted as Secondary, the rest stay Ghost.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ColumnScope.OnChainWithdrawalButtons(
    withdrawalAssets: List<String>,
    withdrawalAsset: MutableState<String>,
) {
    FlowRow(modifier = Modifier.fillMaxWidth()) {
        // Buttons appear in list order; a symbol listed twice yields two buttons that are selected
        // together.
        withdrawalAssets.forEach { symbol ->
            PNRedesignButton(
                text = symbol,
                onClick = { withdrawalAsset.value = symbol },
                size = PNRedesignButtonSize.Sm,
                variant = if (withdrawalAsset.value == symbol) {
                    PNRedesignButtonVariant.Secondary
                } else {
                    PNRedesignButtonVariant.Ghost
                },
            )
        }
    }
}
