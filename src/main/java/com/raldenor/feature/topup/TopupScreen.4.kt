package com.raldenor.feature.topup

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import java.math.BigDecimal

/**
 * Renders the wallet-address entry form until a wallet is connected, then the connected address
 * and payment summary; the binding hint and link below show in both states.
 */
@Composable
private fun WalletStep(state: TopupState, onIntent: (TopupIntent) -> Unit) {
    val colors = LocalPNRedesignColors.current
    Text(stringResource(R.string.topup_connect_wallet_title), style = PNRedesignTypography.blockName)
    Spacer(Modifier.height(PNRedesignSpacing.gapSmall))

    if (!state.walletConnected) {
        PNRedesignTextField(
            value = state.walletAddressInput,
            onValueChange = { onIntent(TopupIntent.UpdateWalletAddress(it)) },
            label = stringResource(R.string.topup_wallet_address_label),
            placeholder = stringResource(R.string.topup_wallet_placeholder),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        Text(
            stringResource(R.string.topup_wallet_hint),
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary
        )
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))

        // Blank or whitespace-only input keeps the button disabled, so ConnectWallet is never sent
        // without some address text.
        PNRedesignButton(
            text = stringResource(R.string.topup_connect_wallet_button),
            onClick = { onIntent(TopupIntent.ConnectWallet) },
            modifier = Modifier.fillMaxWidth(),
            enabled = state.walletAddressInput.isNotBlank()
        )
    } else {
        PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Decorative only; the bold text beside it carries the meaning for screen readers.
                Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = null,
                    tint = colors.success,
                    modifier = Modifier.size(24.dp)
                )
                Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
                Column {
                    Text(stringResource(R.string.topup_wallet_connected), style = PNRedesignTypography.hint, fontWeight = FontWeight.Bold)
                    // Shows the stored walletAddress rather than the raw input field value.
                    Text(
                        text = state.walletAddress,
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.textSecondary,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }

        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))

        // Payment summary; a comma is accepted as decimal separator, unparsable input shows zero
        val amount = try {
            // For example, "12,50" parses as 12.50, while "1,000.50" becomes "1.000.50" and falls
            // back to zero.
            BigDecimal(state.amountUsdInput.replace(',', '.'))
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
        // A null method yields an empty name, so the non-BNB label reads " BEP-20".
        val methodLabel = state.method?.name ?: ""
        PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.topup_payment_summary),
                    style = PNRedesignTypography.hint,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
                // Only BNB gets its own native label; every other method, and null, is shown as
                // its enum name plus " BEP-20".
                val networkLabel = if (state.method == TopupMethod.BNB) {
                    stringResource(R.string.topup_bnb_native_label)
                } else {
                    "$methodLabel BEP-20"
                }
                DetailRow(stringResource(R.string.topup_method), networkLabel)
                // The first "$" is a literal; BigDecimal keeps the typed scale, so "12.50" shows
                // "$12.50", not "$12.5".
                DetailRow(stringResource(R.string.topup_amount), "$$amount")
            }
        }
    }

    Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
    Text(
        stringResource(R.string.topup_wallet_bind_hint),
        style = PNRedesignTypography.hint,
        color = PNSemanticTheme.colors.textSecondary
    )
    // Padding comes before clickable, so the vertical padding is outside the tappable area.
    Text(
        text = stringResource(R.string.topup_bind_wallet_button),
        style = PNRedesignTypography.hint,
        color = colors.primaryCyan,
        fontWeight = FontWeight.Medium,
        modifier = Modifier
            .padding(vertical = PNRedesignSpacing.gapXSmall)
            .clickable { onIntent(TopupIntent.OpenWalletBinding) }
    )
}
