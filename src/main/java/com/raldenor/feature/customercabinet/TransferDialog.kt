/*
 * Builds the transfer dialog in Compose. TransferDialog holds no transfer data itself: the caller
 * supplies every value and callback. It keeps only two local flags, for password visibility and
 * the confirmation step. It can add a zero-amount warning alert, and passes its inputs and those
 * flags into TransferDialogColumnContent. ConfirmationView draws the summary step: it parses the
 * amount and fee strings, fills gaps with a 1.5% fee and amount minus fee, and lays out labelled
 * rows through ConfirmRow above Back and Confirm buttons.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/** Assets supported for transfers */
internal val SUPPORTED_ASSETS = listOf("PNODE", "USDT")

/**
 * Input text, validity, loading and limit values all come from the caller and are reported back
 * through the callbacks, so typing only changes the screen once the caller feeds the new value
 * back in.
 */
@Suppress("LongMethod", "LongParameterList")
@Composable
fun TransferDialog(
    targetDiff: String,
    amount: String,
    password: String,
    isLoading: Boolean,
    isRecipientValid: Boolean?,
    showSuccess: Boolean,
    selectedAsset: String,
    feeRate: String,
    feeAmount: String,
    netAmount: String = "",
    isLoadingFeePreview: Boolean,
    // Asset balances for multi-asset display
    assetBalances: Map<String, String>,
    // Daily limit: spent today / daily max (used / limit)
    dailyUsed: String,
    dailyLimit: String,
    // Additional limit periods
    weeklyUsed: String = "",
    weeklyLimit: String = "",
    monthlyUsed: String = "",
    monthlyLimit: String = "",
    // Recent recipients
    recentRecipients: List<RecentRecipientDto> = emptyList(),
    isLoadingRecipients: Boolean = false,
    // Submitting state (spinner on Confirm)
    isSubmitting: Boolean = false,
    // Zero amount warning
    showConfirmWarning: Boolean = false,
    // Recipient search
    recipientSearchResults: List<RecipientSearchResult> = emptyList(),
    onTargetChange: (String) -> Unit,
    onSelectSearchResult: (String) -> Unit = {},
    onAmountChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onPercentageClick: (Double) -> Unit,
    onAssetSelect: (String) -> Unit,
    onTransfer: () -> Unit,
    onDismiss: () -> Unit,
    onDismissConfirmWarning: () -> Unit = {},
    onConfirmDespiteWarning: () -> Unit = {},
    onSelectRecipient: (String) -> Unit = {},
) {
    // These are passed as whole MutableState objects, not plain values, so the content can flip
    // them. remember keeps them across recompositions, but they return to false when
    // TransferDialog leaves composition.
    val passwordVisible = remember { mutableStateOf(false) }
    val showConfirmation = remember { mutableStateOf(false) }

    // Zero-amount confirmation dialog
    if (showConfirmWarning) {
        // This alert is composed in addition to the transfer Dialog, not in place of it.
        // Dismissing it from outside calls the same callback as Cancel, and only the caller can
        // clear showConfirmWarning.
        AlertDialog(
            onDismissRequest = onDismissConfirmWarning,
            confirmButton = {
                TextButton(onClick = onConfirmDespiteWarning) {
                    Text(stringResource(com.raldenor.core.designsystem.R.string.pn_send_anyway))
                }
            },
            dismissButton = {
                TextButton(onClick = onDismissConfirmWarning) {
                    Text(stringResource(com.raldenor.core.designsystem.R.string.pn_cancel))
                }
            },
            title = { Text(stringResource(com.raldenor.core.designsystem.R.string.pn_zero_amount_title)) },
            text = { Text(stringResource(com.raldenor.core.designsystem.R.string.pn_zero_amount_message)) },
        )
    }

    Dialog(onDismissRequest = onDismiss) {
        // The arguments below are positional, so their order must match the
        // TransferDialogColumnContent constructor exactly; swapping two String parameters would
        // still compile but show the wrong values. Content() then runs with that object as its
        // receiver.
        PNRedesignBlock(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            // Success, confirmation step or input form, drawn by TransferDialogColumnContent.
            with(
                TransferDialogColumnContent(
                    showSuccess, targetDiff, amount, selectedAsset, feeRate, feeAmount, netAmount,
                    isLoading, onTransfer, showConfirmation, assetBalances, dailyLimit, dailyUsed,
                    recentRecipients, onSelectRecipient, isRecipientValid, onTargetChange,
                    recipientSearchResults, onAmountChange, isLoadingFeePreview, weeklyLimit, weeklyUsed,
                    monthlyLimit, monthlyUsed, password, onPasswordChange, isSubmitting, onDismiss,
                    onAssetSelect, onSelectSearchResult, onPercentageClick, passwordVisible,
                ),
            ) { Content() }
        }
    }
}

/**
 * Only the fee and net values are computed here; the amount row shows the caller's string
 * unchanged.
 */
@Composable
internal fun ConfirmationView(
    target: String,
    amount: String,
    asset: String,
    feeRate: String,
    feeAmount: String,
    netAmount: String = "",
    isLoading: Boolean,
    onConfirm: () -> Unit,
    onBack: () -> Unit,
) {
    // An amount that does not parse counts as 0.0, which makes fee and net 0 unless feeAmount or
    // netAmount parse.
    val amountNum = amount.toDoubleOrNull() ?: 0.0
    // The 1.5% fallback applies only when feeAmount does not parse; for example amount "100" with
    // feeAmount "" gives fee 1.5.
    val fee = feeAmount.toDoubleOrNull() ?: (amountNum * 0.015)
    // net = amount - fee for receiver
    val net = if (netAmount.isNotBlank()) netAmount.toDoubleOrNull() ?: (amountNum - fee) else (amountNum - fee)
    // This affects only the label text: a blank feeRate with a real feeAmount still shows "1.5%"
    // next to the real fee.
    val displayFeeRate = feeRate.ifBlank { "1.5%" }

    Column(
        modifier = Modifier.padding(24.dp).fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = stringResource(R.string.transfer_confirm_title),
            style = PNRedesignTypography.blockName,
            fontWeight = FontWeight.SemiBold,
        )
        HorizontalDivider(color = PNSemanticTheme.colors.surface)

        ConfirmRow(stringResource(R.string.transfer_confirm_to), target)
        ConfirmRow(stringResource(R.string.transfer_confirm_asset), asset)
        // The amount keeps the user's own digits, while fee and net below are always shown with
        // four decimals, so "100" sits beside "1.5000".
        ConfirmRow(stringResource(R.string.transfer_confirm_amount), "$amount $asset")
        // The fee rate is a format argument of the label string. String.format uses the default
        // locale, so some locales show a comma as the decimal separator.
        ConfirmRow(stringResource(R.string.transfer_confirm_fee, displayFeeRate), "${"%.4f".format(fee)} $asset")
        // This is the only row in this file that sets highlight.
        ConfirmRow(stringResource(R.string.transfer_confirm_recipient_gets), "${"%.4f".format(net)} $asset", highlight = true)

        HorizontalDivider(color = PNSemanticTheme.colors.surface)

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            PNRedesignButton(
                text = stringResource(R.string.transfer_confirm_back),
                onClick = onBack,
                modifier = Modifier.weight(1f),
                variant = PNRedesignButtonVariant.Secondary,
            )
            // isLoading is passed only to the Confirm button; Back gets no loading state.
            PNRedesignButton(
                text = stringResource(R.string.transfer_confirm),
                onClick = onConfirm,
                modifier = Modifier.weight(1f),
                isLoading = isLoading,
            )
        }
    }
}

/**
 * Places the label at the left and the value at the right of a full-width row. highlight switches
 * the value to the accent colour and SemiBold weight; the label style stays the same.
 */
@Composable
private fun ConfirmRow(label: String, value: String, highlight: Boolean = false) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(
            text = label,
            color = PNSemanticTheme.colors.textMuted,
            style = PNRedesignTypography.infoNote,
        )
        Text(
            text = value,
            color = if (highlight) PNSemanticTheme.colors.accent else PNSemanticTheme.colors.textPrimary,
            fontWeight = if (highlight) FontWeight.SemiBold else FontWeight.Normal,
            style = PNRedesignTypography.infoNote,
        )
    }
}
