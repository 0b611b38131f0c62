/*
 * Renders an admin moderation card for one advertising campaign, built from fields of an
 * AdminCampaignListItem. Tapping anywhere on the card calls onOpenReview. Approve and reject are
 * wired to the caller's callbacks, so this code only draws the card and forwards taps. Money
 * amounts are whole credits split into a dollars-and-cents string, and creation time is shown as a
 * formatted date.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.admin.AdminCampaignListItem
import com.raldenor.feature.admin.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Draws one campaign with its status, budget, dates, links, rejection reason
// and review actions.
@Composable
private fun CampaignModerationCard(
    campaign: AdminCampaignListItem,
    onOpenReview: () -> Unit,
    onApprove: () -> Unit,
    onReject: () -> Unit,
) {
    // Read once here so the link buttons below can open URLs through the platform's URI handler
    // from their click lambdas.
    val uriHandler = LocalUriHandler.current
    val semantic = PNSemanticTheme.colors
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onOpenReview() },
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // The title takes weight(1f) so the status badge keeps its natural width and a long
            // title is cut with an ellipsis instead of pushing the badge off the row.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(campaign.title, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f), style = PNRedesignTypography.blockName)
                Spacer(Modifier.width(8.dp))
                CampaignStatusBadge(campaign.status)
            }
            Spacer(Modifier.height(8.dp))
            // A null description drops both the text and its spacer, so the layout has no empty
            // gap.
            if (campaign.description != null) {
                Text(campaign.description, color = PNSemanticTheme.colors.textSecondary, maxLines = 2, overflow = TextOverflow.Ellipsis, style = PNRedesignTypography.hint)
                Spacer(Modifier.height(8.dp))
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(
                    stringResource(R.string.admin_campaigns_type, campaign.adType),
                    color = semantic.accent,
                    style = PNRedesignTypography.hint,
                )
                // budgetCredits is read as hundredths: integer division gives the whole part and
                // the remainder is padded to two digits. For example, 12345 shows "$123.45" and 5
                // shows "$0.05". This holds for non-negative values.
                Text(
                    stringResource(R.string.admin_campaigns_budget, "$${campaign.budgetCredits / 100}.${(campaign.budgetCredits % 100).toString().padStart(2, '0')}"),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Uses the same hundredths split as the budget, so 250 spent credits show as
                // "$2.50".
                Text(
                    stringResource(R.string.admin_campaigns_spent, "$${campaign.spentCredits / 100}.${(campaign.spentCredits % 100).toString().padStart(2, '0')}"),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
                // createdAt is passed to Date as epoch milliseconds and formatted in the device's
                // default time zone. Locale.US keeps the digits and pattern fixed whatever the
                // user's language is.
                Text(
                    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(campaign.createdAt)),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
            }
            // Blank strings count as missing, so a URL made only of spaces never produces a
            // button.
            val targetUrl = campaign.targetUrl?.takeIf { it.isNotBlank() }
            // The media URL goes through toAbsoluteAssetUrl before it is shown or opened, and only
            // when it is non-blank.
            val creativeUrl = campaign.mediaUrl?.takeIf { it.isNotBlank() }?.let { toAbsoluteAssetUrl(it) }
            // The spacer is added only when at least one link button follows.
            if (targetUrl != null || creativeUrl != null) {
                Spacer(Modifier.height(8.dp))
                if (targetUrl != null) {
                    // runCatching swallows any exception from openUri, for example when no app can
                    // handle the URI, so the tap does nothing instead of crashing.
                    PNRedesignButton(
                        text = stringResource(R.string.admin_campaigns_open_target_url),
                        onClick = { runCatching { uriHandler.openUri(targetUrl) } },
                        variant = PNRedesignButtonVariant.Text,
                        size = PNRedesignButtonSize.Sm,
                    )
                }
                if (creativeUrl != null) {
                    PNRedesignButton(
                        text = stringResource(R.string.admin_campaigns_open_creative),
                        onClick = { runCatching { uriHandler.openUri(creativeUrl) } },
                        variant = PNRedesignButtonVariant.Text,
                        size = PNRedesignButtonSize.Sm,
                    )
                }
            }
            // A rejection reason is shown in the error color whenever one is present, whatever the
            // current status is.
            if (campaign.rejectionReason != null) {
                Spacer(Modifier.height(4.dp))
                Text(
                    stringResource(R.string.admin_campaigns_rejection, campaign.rejectionReason),
                    color = PNSemanticTheme.colors.error,
                    style = PNRedesignTypography.hint,
                )
            }
            // The action row appears only for the exact status string "pending_review". Any other
            // value, including a different case, hides all three buttons.
            if (campaign.status == "pending_review") {
                Spacer(Modifier.height(12.dp))
                // spacedBy with Alignment.End groups the buttons at the right edge with 8dp gaps.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                    // This does the same as tapping the card body. It gives an explicit target
                    // next to the decision buttons.
                    PNRedesignButton(
                        text = stringResource(R.string.admin_common_review),
                        onClick = onOpenReview,
                        variant = PNRedesignButtonVariant.Secondary,
                        size = PNRedesignButtonSize.Sm,
                    )
                    PNRedesignButton(
                        text = stringResource(R.string.admin_common_reject),
                        onClick = onReject,
                        variant = PNRedesignButtonVariant.Secondary,
                        size = PNRedesignButtonSize.Sm,
                    )
                    // Approve uses the button's default variant and size, unlike the Secondary
                    // Review and Reject buttons.
                    PNRedesignButton(
                        text = stringResource(R.string.admin_approve),
                        onClick = onApprove,
                    )
                }
            }
        }
    }
}
