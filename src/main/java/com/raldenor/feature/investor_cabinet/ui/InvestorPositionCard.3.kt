package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignOutlinedButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.investor_cabinet.UpgradePositionViewModel
import com.raldenor.feature.investor_cabinet.R

// Upgrade position dialog: loads the position, shows the retry and confirm steps, and lets
// the investor pick a currency and an extra share amount.

@Composable
fun UpgradePositionDialog(
    positionId: String,
    currentSharePercent: Double,
    expiresAt: String,
    onDismiss: () -> Unit,
    vm: UpgradePositionViewModel = hiltViewModel()
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val colors = PNSemanticTheme.colors

    // Keyed on positionId only, so a new currentSharePercent or expiresAt with the same id does
    // not re-run initPosition.
    LaunchedEffect(positionId) {
        vm.initPosition(positionId, currentSharePercent, expiresAt)
    }

    // Keyed on the flag, so onDismiss fires once when upgradeSuccess turns true and does not fire
    // again while it stays true.
    LaunchedEffect(state.upgradeSuccess) {
        if (state.upgradeSuccess) onDismiss()
    }

    // The unconfirmed-retry prompt outranks both the confirm step and the form, so it is checked
    // first.
    if (state.showUnconfirmedRetryDialog) {
        UnconfirmedRetryDialog(
            isRetrying = state.isCheckingUnconfirmed,
            onRetry = vm::confirmUnconfirmedRetry,
            onCancel = vm::dismissUnconfirmedRetry
        )
        // Returning here means the retry prompt replaces the rest of the dialog rather than
        // stacking on top of it.
        return
    }

    // The confirm step replaces the form until confirmUpgrade or dismissConfirm changes
    // showConfirmDialog.
    if (state.showConfirmDialog) {
        PNRedesignDialog(
            onDismissRequest = vm::dismissConfirm,
            confirmButton = {
                PNRedesignButton(
                    text = stringResource(R.string.investor_confirm),
                    onClick = vm::confirmUpgrade,
                    modifier = Modifier.fillMaxWidth(),
                    size = PNRedesignButtonSize.Sm,
                    isLoading = state.isUpgrading
                )
            },
            dismissButton = {
                PNRedesignOutlinedButton(
                    text = stringResource(android.R.string.cancel),
                    onClick = vm::dismissConfirm,
                    modifier = Modifier.fillMaxWidth(),
                    size = PNRedesignButtonSize.Sm
                )
            },
            title = { },
            text = {
                val additional = state.additionalShareText.toDoubleOrNull() ?: 0.0
                Text(
                    text = stringResource(
                        R.string.investor_upgrade_confirm_text,
                        additional,
                        state.calculatedCostCrypto,
                        state.selectedCurrency
                    ),
                    color = colors.textSecondary,
                    style = PNRedesignTypography.infoNote
                )
            }
        )
        return
    }

    // A back press or outside tap is ignored while an upgrade is in flight.
    PNRedesignDialog(
        onDismissRequest = { if (!state.isUpgrading) onDismiss() },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.investor_upgrade_title),
                onClick = vm::requestUpgrade,
                modifier = Modifier.fillMaxWidth(),
                size = PNRedesignButtonSize.Sm,
                enabled = state.canAfford && state.calculatedCostCrypto > 0,
                isLoading = state.isLoading || state.isUpgrading
            )
        },
        dismissButton = {
            PNRedesignOutlinedButton(
                text = stringResource(android.R.string.cancel),
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                size = PNRedesignButtonSize.Sm
            )
        },
        title = { },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                horizontalAlignment = Alignment.Start
            ) {
                // The current share comes from the parameter, not from the view model state.
                Text(
                    text = stringResource(R.string.investor_upgrade_current_share, currentSharePercent),
                    color = colors.textSecondary,
                    style = PNRedesignTypography.infoNote
                )

                // Input is locked while the position loads or an upgrade runs, so the amount
                // cannot change under a pending request.
                PNRedesignTextField(
                    value = state.additionalShareText,
                    onValueChange = vm::updateAdditionalShare,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = stringResource(R.string.investor_upgrade_additional_hint),
                    enabled = !state.isLoading && !state.isUpgrading,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )

                if (state.additionalShareText.isNotEmpty()) {
                    // Text that does not parse counts as 0, so the preview shows the current share
                    // unchanged, e.g. 12.5 with "abc" gives 12.5, and 12.5 with "2.5" gives 15.0.
                    val additional = state.additionalShareText.toDoubleOrNull() ?: 0.0
                    val newShare = currentSharePercent + additional
                    Text(
                        text = stringResource(R.string.investor_upgrade_new_share, currentSharePercent, newShare),
                        color = colors.accent,
                        style = PNRedesignTypography.hint
                    )
                }

                Text(
                    text = stringResource(R.string.investor_payment_currency),
                    color = colors.textMuted,
                    style = PNRedesignTypography.hint
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    verticalAlignment = Alignment.Top
                ) {
                    // Only these two currencies are offered. The selected one is drawn as a filled
                    // button and the other as outlined, and tapping either calls setCurrency, even
                    // when it is already selected.
                    listOf("PNODE", "USDT").forEach { currency ->
                        if (state.selectedCurrency == currency) {
                            PNRedesignButton(
                                text = currency,
                                onClick = { vm.setCurrency(currency) },
                                modifier = Modifier.weight(1f),
                                size = PNRedesignButtonSize.Sm
                            )
                        } else {
                            PNRedesignOutlinedButton(
                                text = currency,
                                onClick = { vm.setCurrency(currency) },
                                modifier = Modifier.weight(1f),
                                size = PNRedesignButtonSize.Sm
                            )
                        }
                    }
                }

                // Cost and balance stay hidden until a positive USD cost has been calculated.
                if (state.calculatedCostUsd > 0) {
                    Text(
                        text = stringResource(
                            R.string.investor_upgrade_cost,
                            state.calculatedCostUsd,
                            state.calculatedCostCrypto,
                            state.selectedCurrency
                        ),
                        color = colors.textSecondary,
                        style = PNRedesignTypography.infoNote
                    )
                    // Green or red follows canAfford, the same flag that enables the upgrade
                    // button.
                    Text(
                        text = stringResource(
                            R.string.investor_upgrade_balance,
                            state.selectedCurrencyBalance,
                            state.selectedCurrency
                        ),
                        color = if (state.canAfford) colors.success else colors.error,
                        style = PNRedesignTypography.hint
                    )
                }

                // Two known error codes map to localized messages, and any other error string is
                // shown as it is.
                state.error?.let { err ->
                    Text(
                        text = when (err) {
                            "operation_outcome_unknown" -> stringResource(R.string.investor_upgrade_outcome_unknown)
                            "request_not_sent" -> stringResource(R.string.investor_request_not_sent)
                            else -> err
                        },
                        color = colors.error,
                        style = PNRedesignTypography.hint
                    )
                }
            }
        }
    )
}
