/*
 * Shows a modal transfer form in Compose that turns a typed decimal amount into a raw integer with
 * 8 implied decimals and sends it back to the caller through two callbacks. The caller owns
 * TransferSheetState, which controls whether the sheet is visible and supplies the fee, total,
 * balance, loading, error, notice and success values. The sheet itself only remembers the typed
 * text, the selected asset and the amount for which a fee was last requested. The calls must
 * happen in order: onFetchFeePreview must run for an amount, and state.feeRaw must come back
 * non-null, before the confirm button can emit InboxIntent.SendTransfer for that same amount.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class, androidx.compose.foundation.ExperimentalFoundationApi::class, androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package com.raldenor.feature.inbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import kotlin.math.floor
import kotlin.math.roundToLong

/** Supported transfer assets: PNODE, USDT, BNB. */
private val SUPPORTED_ASSETS = listOf("PNODE", "USDT", "BNB")

/**
 * Transfer form shown only while state.show is true. Once a fee has been fetched for the entered
 * amount, state.feeRaw becomes non-null and the second button switches from fee preview to confirm.
 */
@Composable
fun TransferBottomSheet(
    state: TransferSheetState,
    recipientName: String,
    conversationId: String,
    recipientUserId: String,
    onIntent: (InboxIntent) -> Unit,
    onFetchFeePreview: (asset: String, amountMicro: Long) -> Unit,
) {
    // With skipPartiallyExpanded set, the sheet opens fully expanded and has no half-height
    // resting state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Holds the raw text the user typed; it is parsed again on every recomposition rather than
    // stored as a number.
    var amountText by remember { mutableStateOf("") }
    var selectedAsset by remember { mutableStateOf(SUPPORTED_ASSETS.first()) }
    // Holds the raw amount passed to the last fee request; the confirm button compares it with the
    // current amount so a fee fetched for one value can't confirm a different one.
    var previewedAmount by remember { mutableStateOf(0L) }

    // Reset form when sheet opens.
    LaunchedEffect(state.show) {
        // The effect is keyed on state.show, so it runs again whenever visibility changes, but it
        // only clears the fields when the sheet becomes visible.
        if (state.show) {
            amountText = ""
            selectedAsset = SUPPORTED_ASSETS.first()
        }
    }

    // The early return comes after the effect, so the effect stays in composition while the sheet
    // is hidden and still sees each change of state.show.
    if (!state.show) return

    ModalBottomSheet(
        onDismissRequest = { onIntent(InboxIntent.DismissTransferSheet) },
        sheetState = sheetState,
        containerColor = PNSemanticTheme.colors.canvas,
    ) {
        // Parse amount to raw units (8 decimals) for display logic.
        val amountMicro = amountText.toDoubleOrNull()?.let { (it * 1e8).roundToLong() } ?: 0L
        // Both names hold the same raw value. For example, "1.5" becomes 1.5 × 1e8 = 150000000.
        // Empty text, or text that is not a number such as "1.2.3", becomes 0.
        val amountSats = amountMicro
        // Zero or unparseable input counts as invalid, so neither action button can fire.
        val hasValidAmount = amountSats > 0

        // Balance check: warn if amount exceeds balance.
        val balanceExceeded = state.balanceRaw != null && amountSats > state.balanceRaw

        // navigationBarsPadding keeps the buttons above the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 8.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Header
            Text(
                text = stringResource(R.string.send_money),
                style = PNRedesignTypography.sectionTitle,
                color = PNSemanticTheme.colors.textPrimary,
                fontWeight = FontWeight.SemiBold,
            )

            // The recipient line is left out entirely when the name is blank or whitespace.
            if (recipientName.isNotBlank()) {
                Text(
                    text = "→ $recipientName",
                    style = PNRedesignTypography.infoNote,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }

            HorizontalDivider(color = PNSemanticTheme.colors.surface)

            // Asset selector — simple toggle row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.transfer_asset),
                    style = PNRedesignTypography.infoNote,
                    color = PNSemanticTheme.colors.textSecondary,
                    modifier = Modifier.width(64.dp),
                )
                // Each asset gets its own button; only the one equal to selectedAsset is drawn
                // with the Primary3D variant. Tapping one sets selectedAsset, then sends a dismiss
                // intent followed by an open intent.
                for (asset in SUPPORTED_ASSETS) {
                    val isSelected = asset == selectedAsset
                    PNRedesignButton(
                        label = asset,
                        onClick = {
                            selectedAsset = asset
                            // Close and reopen the sheet for the newly selected asset.
                            onIntent(InboxIntent.DismissTransferSheet)
                            onIntent(InboxIntent.OpenTransferSheet)
                        },
                        variant = if (isSelected) PNRedesignButtonVariant.Primary3D
                        else PNRedesignButtonVariant.Secondary,
                        size = PNRedesignButtonSize.Sm,
                    )
                }
            }

            // Amount input
            PNRedesignTextField(
                value = amountText,
                onValueChange = { raw ->
                    // Accept only digits and decimal points.
                    amountText = raw.filter { it.isDigit() || it == '.' }
                },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.transfer_amount),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )

            // Fee preview display (after fetching).
            if (state.feeRaw != null) {
                // The fee and total are formatted with the same 8-decimal divisor whichever asset
                // is selected.
                val feeDisplay = formatRawAmount(state.feeRaw, selectedAsset)
                // A missing total falls back to 0, which is shown as "0".
                val totalDisplay = formatRawAmount(state.totalRaw ?: 0, selectedAsset)

                // This block appears only once a fee is present; it does not check whether the fee
                // belongs to the amount now typed.
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    FeeRow(
                        label = stringResource(R.string.transfer_fee_label),
                        value = "$feeDisplay $selectedAsset",
                    )
                    FeeRow(
                        label = stringResource(R.string.transfer_total_label),
                        value = "$totalDisplay $selectedAsset",
                    )
                }
            }

            // Error / notice display.
            if (state.error != null) {
                // The caller supplies the error text, and it is shown as is.
                Text(
                    text = state.error,
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.error,
                )
            }
            if (state.notice != null) {
                Text(
                    text = state.notice,
                    style = PNRedesignTypography.infoNote,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }
            // Success gets its own line, and it also keeps the confirm button disabled.
            if (state.success) {
                Text(
                    text = stringResource(R.string.transfer_success),
                    style = PNRedesignTypography.infoNote,
                    color = PNSemanticTheme.colors.success,
                    fontWeight = FontWeight.Medium,
                )
            }
            // This warning appears only when a balance is known and the entered raw amount is
            // larger than it.
            if (balanceExceeded) {
                // balanceExceeded already guarantees a non-null balance here, so the 0 fallback
                // only satisfies the type.
                val balanceDisplay = formatRawAmount(state.balanceRaw ?: 0, selectedAsset)
                Text(
                    text = stringResource(
                        R.string.transfer_insufficient_balance,
                        balanceDisplay,
                        selectedAsset,
                    ),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.error,
                )
            }

            // Action buttons
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel button
                PNRedesignButton(
                    label = stringResource(R.string.transfer_cancel),
                    onClick = { onIntent(InboxIntent.DismissTransferSheet) },
                    modifier = Modifier.weight(1f),
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Md,
                )

                // Fee preview / confirm button
                if (state.feeRaw == null || amountSats != previewedAmount) {
                    // Show "Fee Preview" button when no fee has been fetched yet for this amount.
                    PNRedesignButton(
                        label = stringResource(R.string.transfer_fee_preview),
                        onClick = {
                            if (hasValidAmount && !state.isLoading) {
                                // The amount is recorded before the request goes out. When the fee
                                // comes back, the confirm branch is chosen only if the typed
                                // amount still equals this value; editing the amount switches the
                                // button back to fee preview.
                                previewedAmount = amountSats
                                onFetchFeePreview(selectedAsset, amountSats)
                            }
                        },
                        modifier = Modifier.weight(1f),
                        variant = PNRedesignButtonVariant.Primary3D,
                        size = PNRedesignButtonSize.Md,
                        isLoading = state.isLoading,
                        enabled = hasValidAmount && !state.isLoading && !balanceExceeded,
                    )
                } else {
                    // Show "Confirm" button after fee preview is fetched.
                    PNRedesignButton(
                        label = stringResource(R.string.transfer_confirm),
                        onClick = {
                            if (!state.isLoading && !state.success && !balanceExceeded && hasValidAmount && amountSats == previewedAmount) {
                                // The intent carries the raw integer amount, not the typed text,
                                // along with the conversation, recipient and asset.
                                onIntent(
                                    InboxIntent.SendTransfer(
                                        conversationId,
                                        recipientUserId,
                                        selectedAsset,
                                        amountSats,
                                    ),
                                )
                            }
                        },
                        modifier = Modifier.weight(1f),
                        variant = PNRedesignButtonVariant.Primary3D,
                        size = PNRedesignButtonSize.Md,
                        isLoading = state.isLoading,
                        enabled = !state.isLoading && !state.success && !balanceExceeded && hasValidAmount && amountSats == previewedAmount,
                    )
                }
            }

            // This adds extra space below the last row, on top of the 16.dp gap between children.
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * Puts a fee or total label on the left and its value on the right of one full-width row; the
 * value is drawn in primary colour and medium weight.
 */
@Composable
private fun FeeRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            style = PNRedesignTypography.infoNote,
            color = PNSemanticTheme.colors.textSecondary,
        )
        Text(
            text = value,
            style = PNRedesignTypography.infoNote,
            color = PNSemanticTheme.colors.textPrimary,
            fontWeight = FontWeight.Medium,
        )
    }
}

/** Formats a raw amount with 8 implied decimals into a human-readable string. */
private fun formatRawAmount(raw: Long, asset: String): String {
    // Every raw amount is divided by 1e8 to give the display value, so 1 raw unit is 0.00000001.
    val divisor = 100_000_000.0 // 8-decimal precision for transfer display
    // Long divided by Double gives a Double, so large raw values can lose precision beyond what a
    // Double can represent.
    val value = raw / divisor
    // Trim trailing zeros but keep at most 8 decimals.
    return if (value == floor(value)) {
        // Whole values print without a decimal point. For example, 200000000 gives 2.0, which
        // equals its floor, so the result is "2".
        value.toLong().toString()
    } else {
        "%.8f".format(value).trimEnd('0').trimEnd('.')
    }
}
