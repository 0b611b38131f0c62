/*
 * Renders the wallet part of a withdraw screen from a shared WithdrawState: a pending new address,
 * a freeze warning and a button that starts a wallet change. Content reads state.value while it
 * composes, so Compose redraws this section whenever that State changes. Both info rows show only
 * while a wallet change is pending and their own field is non-null, but the button is always
 * shown.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticColors
import com.raldenor.feature.investor_cabinet.WithdrawState

/**
 * The class keeps no state beyond its constructor values. Content is declared on ColumnScope, so
 * call it from inside a Column.
 */
@Suppress("ktlint:standard:max-line-length", "ktlint:standard:function-naming", "ktlint:standard:filename")
internal class WithdrawScreenColumnContent(
  private val onNavigateToWalletChange: () -> Unit,
  private val state: State<WithdrawState>,
  private val semantic: PNSemanticColors,
) {

  @Composable
  fun ColumnScope.Content() {
    // The items are stacked with the extra-small gap between them and aligned to the start.
    Column(modifier = Modifier.fillMaxWidth(),verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),horizontalAlignment = Alignment.Start) {
        // The row needs both the pending flag and an address, so an address with the flag false
        // shows nothing.
        if (state.value.hasPendingWalletChange && state.value.pendingNewAddress != null) {
            // The label sits on the left and the address on the right. An address of exactly 10
            // characters is shown whole, while an 11-character one such as abcdefghijk becomes
            // abcdef...hijk.
            Row(modifier = Modifier.fillMaxWidth(),horizontalArrangement = Arrangement.SpaceBetween,verticalAlignment = Alignment.CenterVertically,content = {
                Text(
                    text = stringResource(
                        id =
                            com.raldenor.feature.investor_cabinet.R.string.investor_pending_address,
                    ),
                    color = semantic.textSecondary,
                    style = PNRedesignTypography.hint,
                )
                // Long addresses are shortened to their first 6 and last 4 characters
                Text(
                    text = state.value.pendingNewAddress
                        ?.let { if (it.length > 10) "${it.take(6)}...${it.takeLast(4)}" else it } ?: "",
                    color = semantic.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = PNRedesignTypography.hint,
                )
            },)
        }

        // This uses the same pending-flag gate as the address row, so a freeze time alone shows
        // nothing.
        if (state.value.hasPendingWalletChange && state.value.walletFreezeUntil != null) {
            // The text uses the first 16 characters of walletFreezeUntil with T replaced by a
            // space. A value shaped yyyy-MM-ddTHH:mm:ss therefore becomes yyyy-MM-dd HH:mm.
            Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically, content = {
                Icon(
                    imageVector = Icons.Default.Warning,
                    contentDescription = "Warning",
                    modifier = Modifier.size(16.dp),
                    tint = semantic.warning,
                )
                Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
                Text(
                    text = stringResource(
                        id =
                            com.raldenor.feature.investor_cabinet.R.string.investor_withdraw_frozen_until,
                        state.value.walletFreezeUntil?.take(16)?.replace("T", " ") ?: "",
                    ),
                    color = semantic.warning,
                    style = PNRedesignTypography.hint,
                )
            },)
        }

        // A click only calls the callback passed in, and the button stays enabled even while a
        // change is pending.
        PNRedesignButton(
            text = stringResource(
                id =
                    com.raldenor.feature.investor_cabinet.R.string.investor_change_wallet_address,
            ),
            onClick = onNavigateToWalletChange,
            modifier = Modifier.fillMaxWidth(),
            variant = PNRedesignButtonVariant.Secondary,
            size = PNRedesignButtonSize.Sm,
        )
    }
  }
}
