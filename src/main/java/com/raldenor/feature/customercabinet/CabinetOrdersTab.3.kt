package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.marketplace.model.Order

// Upgrade confirmation dialog: confirm and cancel buttons, a title, and body text with the order number.
// Dismissal is blocked while the upgrade is running.
@Composable
fun UpgradeOrderDialog(
    order: Order?,
    orderId: String,
    isUpgrading: Boolean,
    onConfirm: (String, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Back presses and outside taps are ignored while isUpgrading is true, and both buttons are
    // disabled then too, so the dialog stays until isUpgrading turns false or the caller stops
    // showing it.
    AlertDialog(
        onDismissRequest = { if (!isUpgrading) onDismiss() },
        containerColor = PNSemanticTheme.colors.surface,
        title = { Text(stringResource(R.string.cabinet_upgrade_button)) },
        text = {
            Column {
                Text(
                    stringResource(R.string.cabinet_upgrade_confirm_message),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
                // The order number line appears only when the order is present and has a plan; a
                // null order hides it.
                if (order?.plan != null) {
                    Spacer(Modifier.height(8.dp))
                    // Only the first 8 characters of orderId are shown, so a 36-character id
                    // displays 8, while a shorter id displays whole.
                    Text(
                        stringResource(R.string.cabinet_order_number, orderId.take(8)),
                        color = PNSemanticTheme.colors.textMuted,
                        style = PNRedesignTypography.hint,
                    )
                }
            }
        },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_upgrade_button),
                onClick = { onConfirm(orderId, order?.planId ?: "") },
                size = PNRedesignButtonSize.Sm,
                enabled = !isUpgrading,
                isLoading = isUpgrading,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_deploy_cancel),
                onClick = onDismiss,
                variant = PNRedesignButtonVariant.Secondary,
                size = PNRedesignButtonSize.Sm,
                enabled = !isUpgrading,
            )
        },
    )
}
