/*
 * Renders a pending wallet address change inside the caller's column, reading every value from a
 * WalletChangeState. It shows a heading, the new address when one exists, a freeze line, and a
 * cancel button. Because state.value is read during composition, the block recomposes whenever
 * that state changes. Data only flows in through state, and the single outgoing event is the
 * button click, which goes to viewModel.cancelChange().
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticColors
import com.raldenor.feature.investor_cabinet.R
import com.raldenor.feature.investor_cabinet.WalletChangeState
import com.raldenor.feature.investor_cabinet.WalletChangeViewModel

/**
 * Body of the wallet change block inside PNRedesignBlock: pending-change address,
 * freeze indicator, and the cancellation CTA.
 */
@Composable
internal fun ColumnScope.WalletChangeBlockContent(
    semantic: PNSemanticColors,
    viewModel: WalletChangeViewModel,
    state: State<WalletChangeState>,
) {
    // spacedBy puts one gapXSmall between each pair of children. Children that are skipped, such
    // as a null address or an inactive freeze row, leave no gap behind.
    Column(
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Pending change status text
        Text(
            text = stringResource(R.string.investor_pending_change),
            style = PNRedesignTypography.blockName,
            color = semantic.warning,
            fontWeight = FontWeight.SemiBold,
        )

        // Show new address if available
        state.value.pendingChange?.newAddress?.let { newAddress ->
            Text(
                text = stringResource(R.string.investor_new_address_label,
                    newAddress),
                style = PNRedesignTypography.hint,
                color = semantic.textPrimary,
            )
        }

        // Freeze indicator, shown while counting down or once the freeze has elapsed
        if (state.value.freezeRemainingText != null || state.value.freezeExpired) {
            // Centering vertically keeps the 16dp icon aligned with the single line of hint text
            // beside it.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Filled.Warning,
                    contentDescription = "Warning",
                    modifier = Modifier.size(16.dp),
                    tint = semantic.warning,
                )
                // This spacer separates the icon from the text by the same gapXSmall the column
                // uses between its rows.
                Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
                // When freezeExpired is true, the expired message wins, even if
                // freezeRemainingText is also set.
                Text(
                    text = if (state.value.freezeExpired) {
                        stringResource(R.string.investor_wallet_freeze_expired)
                    } else {
                        // Here freezeExpired is false and the outer check passed, so
                        // freezeRemainingText is non-null. The empty-string fallback only
                        // satisfies the nullable type. For example, a value of "2h" is formatted
                        // into the countdown string.
                        stringResource(R.string.investor_wallet_freeze_countdown,
                            state.value.freezeRemainingText ?: "")
                    },
                    style = PNRedesignTypography.hint,
                    color = semantic.warning,
                )
            }
        }

        // This spacer adds to the column's own spacedBy gap, so the button sits two gapXSmall
        // below the row above it.
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))

        // Cancel change CTA
        PNRedesignButton(
            text = stringResource(R.string.investor_cancel_change),
            onClick = { viewModel.cancelChange() },
            modifier = Modifier.fillMaxWidth(),
            variant = PNRedesignButtonVariant.Secondary,
            size = PNRedesignButtonSize.Sm,
            loading = state.value.isCancelling,
        )
    }
}
