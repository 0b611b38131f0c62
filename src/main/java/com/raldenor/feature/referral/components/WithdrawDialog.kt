/*
 * Shows a withdrawal dialog whose values and actions all belong to the caller: the amount and
 * wallet text come in as parameters, each edit goes back out through its change callback, and
 * confirm or cancel call onConfirm or onDismiss. While isLoading is true, both fields and both
 * buttons are disabled and outside dismissal is ignored. The available balance is shown rounded to
 * two decimals.
 */
package com.raldenor.feature.referral.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.R

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The dialog keeps no state of its own, so a field only changes if the caller passes the edited
 * value back in as amount or wallet. maxAmount is only displayed and never checked against amount
 * here.
 */
@Composable
fun WithdrawDialog(
    amount: String,
    wallet: String,
    maxAmount: BigDecimal,
    isLoading: Boolean,
    onAmountChange: (String) -> Unit,
    onWalletChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The view and haptic handles are read once per composition and shared by both buttons, which
    // fire haptic feedback before calling their callback.
    val view = LocalView.current
    val haptic = LocalHapticFeedback.current

    // Back presses and taps outside the dialog are ignored while loading, as the buttons are, so a
    // request in progress cannot be closed from here.
    PNRedesignDialog(
        onDismissRequest = {
            if (!isLoading) onDismiss()
        },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.referral_withdraw_confirm),
                onClick = {
                    HapticUtils.performClick(view, haptic)
                    onConfirm()
                },
                enabled = !isLoading,
                isLoading = isLoading,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.referral_withdraw_cancel),
                onClick = {
                    HapticUtils.performClick(view, haptic)
                    onDismiss()
                },
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
                enabled = !isLoading,
            )
        },
        title = { Text(stringResource(R.string.referral_withdraw_title), style = PNRedesignTypography.blockName) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // HALF_UP at scale 2 turns 12.345 into 12.35 and 7 into 7.00, and the result is
                // passed as the argument to the string resource.
                Text(
                    text = stringResource(
                        R.string.referral_withdraw_available,
                        maxAmount.setScale(2, RoundingMode.HALF_UP),
                    ),
                    style = PNRedesignTypography.infoNote,
                )
                // Text typed into the amount field is handed to onAmountChange exactly as entered,
                // with no parsing or filtering in this dialog.
                PNRedesignTextField(
                    value = amount,
                    onValueChange = onAmountChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = stringResource(R.string.referral_withdraw_amount),
                    enabled = !isLoading,
                )
                // Only the wallet field sets singleLine, so it stays on one line while the amount
                // field keeps the component default.
                PNRedesignTextField(
                    value = wallet,
                    onValueChange = onWalletChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = stringResource(R.string.referral_withdraw_wallet),
                    placeholder = stringResource(R.string.referral_wallet_placeholder),
                    enabled = !isLoading,
                    singleLine = true,
                )
                // Fixed hint text below the wallet field, drawn in the theme's secondary text
                // color.
                Text(
                    text = stringResource(R.string.referral_withdraw_network),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }
        },
    )
}
