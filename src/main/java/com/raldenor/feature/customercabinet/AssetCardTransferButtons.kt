/*
 * Lays out the three action buttons of an asset card in a wrapping row and forwards each tap to a
 * caller-supplied callback. Only the asset and the swap flag decide which buttons are enabled. The
 * callbacks carry no arguments, so the caller must already know which asset they act on.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant

/**
 * Кнопки карточки актива: перевод, история переводов и обмен.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.AssetCardTransferButtons(
    asset: WalletAssetUi,
    swapEnabled: Boolean,
    onTransfer: () -> Unit,
    onSwap: () -> Unit,
    onHistory: () -> Unit,
) {
    FlowRow(modifier = Modifier.fillMaxWidth()) {
        // Enabled state comes from the asset's own transfer check rather than from a parameter.
        PNRedesignButton(
            text = stringResource(R.string.cabinet_transfer_button),
            onClick = onTransfer,
            size = PNRedesignButtonSize.Sm,
            variant = PNRedesignButtonVariant.Secondary,
            enabled = asset.isTransferSupported(),
        )
        // No enabled argument is given, so history follows the button's default regardless of the
        // asset.
        PNRedesignButton(
            text = stringResource(R.string.cabinet_transfer_history_button),
            onClick = onHistory,
            size = PNRedesignButtonSize.Sm,
            variant = PNRedesignButtonVariant.Secondary,
        )
        // Unlike transfer, swap availability is decided by the caller through swapEnabled.
        PNRedesignButton(
            text = stringResource(R.string.swap_execute_button),
            onClick = onSwap,
            size = PNRedesignButtonSize.Sm,
            variant = PNRedesignButtonVariant.Secondary,
            enabled = swapEnabled,
        )
    }
}
