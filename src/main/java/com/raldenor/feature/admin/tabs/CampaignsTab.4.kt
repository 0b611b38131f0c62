/*
 * Private Compose helpers for the admin campaigns screen: a badge that turns a campaign status
 * string into a semantic color and a localized label, a rejection dialog that collects a reason,
 * and a helper that makes asset URLs absolute. The dialog keeps no state of its own. The caller
 * owns the reason text, gets every edit through onReasonChange and passes the new value back in.
 * The caller also decides what confirm and dismiss do, so the dialog only closes when the caller
 * stops showing it.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.retrofit.ApiEndpointResolver
import com.raldenor.feature.admin.R

@Composable
private fun CampaignStatusBadge(status: String) {
    val extended = PNSemanticTheme.colors
    // Each known status maps to a theme color and a string resource. Any other value, such as
    // "archived", falls through to the secondary text color and is shown raw, without translation.
    val (color, label) = when (status) {
        "active" -> extended.accent to stringResource(R.string.admin_campaigns_status_active)
        "pending_review" -> extended.warning to stringResource(R.string.admin_campaigns_status_pending_review)
        "pending_payment" -> extended.warning to stringResource(R.string.admin_campaigns_status_pending_pay)
        "approved" -> extended.success to stringResource(R.string.admin_campaigns_status_approved)
        "completed" -> extended.success to stringResource(R.string.admin_campaigns_status_completed)
        "paused" -> extended.warning to stringResource(R.string.admin_campaigns_status_paused)
        "cancelled" -> extended.textSecondary to stringResource(R.string.admin_campaigns_status_cancelled)
        "rejected" -> extended.error to stringResource(R.string.admin_campaigns_status_rejected)
        "draft" -> extended.textSecondary to stringResource(R.string.admin_campaigns_status_draft)
        else -> extended.textSecondary to status
    }
    // Only the text takes the status color; no background or border is drawn, so the padding just
    // spaces the label.
    Text(
        label,
        color = color,
        style = PNRedesignTypography.hint.copy(fontFamily = PNFonts.mono),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
    )
}

@Composable
private fun RejectCampaignDialog(
    reason: String,
    onReasonChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Confirm is enabled only when reason.isNotBlank(), so an empty or whitespace-only reason like
    // "   " cannot be submitted. Cancel and dismissing the dialog both call onDismiss.
    PNRedesignDialog(
        onDismiss = onDismiss,
        title = { Text(stringResource(R.string.admin_campaigns_reject_title)) },
        body = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.admin_campaigns_reject_prompt),
                    style = PNRedesignTypography.infoNote,
                )
                Spacer(Modifier.height(8.dp))
                // A controlled field: it shows reason and forwards each edit, so typed text
                // appears only after the caller updates its state and recomposes.
                PNRedesignTextField(
                    value = reason,
                    onValueChange = onReasonChange,
                    placeholder = stringResource(R.string.admin_campaigns_reject_placeholder),
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 4,
                )
            }
        },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.admin_common_reject),
                onClick = onConfirm,
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
                enabled = reason.isNotBlank(),
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.admin_common_cancel),
                onClick = onDismiss,
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
        },
    )
}

// Relative asset paths are resolved against the current API base URL.
private fun toAbsoluteAssetUrl(url: String): String {
    if (url.startsWith("http://") || url.startsWith("https://")) return url
    // The base URL is read on every call, so later changes to it apply to later calls. No
    // separator is added or removed, so the base and the path must agree on the slash between
    // them.
    return "${ApiEndpointResolver.currentBaseUrl}$url"
}
