/*
 * Renders an admin sheet for reviewing one ad campaign. It reads everything from AdminState and
 * reports every user action through callbacks, so it keeps no state of its own beyond the sheet's
 * expansion state. It first checks campaignReviewLoading and then campaignReview, and stops early
 * with a loader or a no-data message. Once a campaign is present, it lays out the header,
 * description, links, targeting, budget, optional stats, events and notes, and shows approve and
 * reject actions for campaigns awaiting review. Note text goes out through onUpdateNote and comes
 * back as campaignReviewNoteInput, so the caller must store it in state for typing to appear.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.R

/**
 * Each callback is invoked directly from a button or the text field. The caller decides what
 * reload, approve, reject or adding a note mean, including refreshing the AdminState fields this
 * function reads.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CampaignReviewWorkspaceSheet(
    state: AdminState,
    onClose: () -> Unit,
    onReload: () -> Unit,
    onUpdateNote: (String) -> Unit,
    onAddNote: () -> Unit,
    onApprove: () -> Unit,
    onReject: () -> Unit,
    onOpenUrl: (String) -> Unit,
) {
    // Uses the default sheet state, so the sheet may rest partially expanded. The state is
    // remembered across recompositions, so reloading data does not reset how far the sheet is
    // open.
    val sheetState = rememberModalBottomSheetState()
    val colors = PNSemanticTheme.colors
    // Resolved once and reused as the fallback text for both targeting lines when their list is
    // empty.
    val anyText = stringResource(R.string.admin_campaigns_any)

    // Swipe or scrim dismissal and the Close button both call onClose, so closing behaves the same
    // whichever path the user takes.
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = sheetState,
    ) {
        // imePadding lifts the content above the on-screen keyboard while the note field has
        // focus, which keeps the field and its button visible.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .imePadding()
                .padding(horizontal = 16.dp),
        ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.admin_campaigns_review_title),
                    style = PNRedesignTypography.blockName,
                    color = colors.accent,
                )
                // Reload stays available in the header even during loading or when no data
                // arrived, because the early returns below happen after this row is composed.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    PNRedesignButton(
                        text = stringResource(R.string.admin_common_reload),
                        onClick = onReload,
                        variant = PNRedesignButtonVariant.Text,
                        size = PNRedesignButtonSize.Sm,
                    )
                    PNRedesignButton(
                        text = stringResource(R.string.admin_common_close),
                        onClick = onClose,
                        variant = PNRedesignButtonVariant.Text,
                        size = PNRedesignButtonSize.Sm,
                    )
                }
            }
            Spacer(Modifier.height(8.dp))

            // While loading, the header and a loader are the only content. The return leaves the
            // whole sheet content lambda, so nothing below it is composed until loading ends,
            // including stale campaign details.
            if (state.campaignReviewLoading) {
                PNLoadingIndicator(style = LoadingStyle.PulseGlow)
                Spacer(Modifier.height(24.dp))
                return@ModalBottomSheet
            }

            val c = state.campaignReview
            // A null review after loading shows a placeholder and stops. Every line below can
            // therefore read state.campaignReview fields without a null check on it.
            if (c == null) {
                Text(
                    stringResource(R.string.admin_campaigns_no_data),
                    style = PNRedesignTypography.infoNote,
                    color = PNSemanticTheme.colors.textSecondary,
                )
                Spacer(Modifier.height(24.dp))
                return@ModalBottomSheet
            }

            // Content
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the title column the width left after the status badge, so a
                // long title wraps to two lines and ellipsizes instead of pushing the badge off
                // the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        c.title,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = PNRedesignTypography.blockName,
                    )
                    Text(
                        stringResource(R.string.admin_campaigns_id, c.id),
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                CampaignStatusBadge(c.status)
            }
            // Shown only when the description is non-null and not blank. The spacer sits inside
            // the let, so no gap remains when the description is skipped.
            c.description?.takeIf { it.isNotBlank() }?.let { description ->
                Spacer(Modifier.height(8.dp))
                Text(
                    description,
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }

            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.admin_campaigns_links), style = PNRedesignTypography.blockName, color = colors.accent)
            // Each link button appears only for a non-blank URL. The Links heading is always
            // drawn, so with neither URL it stands alone.
            c.targetUrl?.takeIf { it.isNotBlank() }?.let { target ->
                PNRedesignButton(
                    text = stringResource(R.string.admin_campaigns_open_target_url),
                    onClick = { onOpenUrl(target) },
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm,
                )
            }
            c.mediaUrl?.takeIf { it.isNotBlank() }?.let { media ->
                val resolvedMedia = toAbsoluteAssetUrl(media)
                PNRedesignButton(
                    text = stringResource(R.string.admin_campaigns_open_creative),
                    onClick = { onOpenUrl(resolvedMedia) },
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm,
                )
            }

            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.admin_campaigns_targeting), style = PNRedesignTypography.blockName, color = colors.accent)
            // joinToString separates entries with a comma and a space, so ["US", "DE"] reads "US,
            // DE". An empty list gives an empty string, which ifBlank replaces with anyText.
            Text(
                stringResource(R.string.admin_campaigns_countries, c.targetCountries.joinToString().ifBlank { anyText }),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary,
            )
            Text(
                stringResource(R.string.admin_campaigns_devices, c.targetDeviceTypes.joinToString().ifBlank { anyText }),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary,
            )

            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.admin_campaigns_budget_label), style = PNRedesignTypography.blockName, color = colors.accent)
            // Budget, spent and CPM each go through formatCredits and fill one string resource in
            // that order, so the resource's placeholders must follow the same order.
            Text(
                stringResource(
                    R.string.admin_campaigns_budget_detail,
                    formatCredits(c.budgetCredits),
                    formatCredits(c.spentCredits),
                    formatCredits(c.cpmCredits),
                ),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary,
            )
            // The daily budget line appears only when dailyBudgetCredits is non-null.
            c.dailyBudgetCredits?.let { daily ->
                Text(
                    stringResource(R.string.admin_campaigns_daily_budget, formatCredits(daily)),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }
            // The rejection reason appears in the error color only when it is non-blank, so a
            // campaign with an empty reason shows no rejection line.
            c.rejectionReason?.takeIf { it.isNotBlank() }?.let { reason ->
                Spacer(Modifier.height(6.dp))
                Text(
                    stringResource(R.string.admin_campaigns_rejection, reason),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.error,
                )
            }

            // Stats come from a separate state field, so this whole section can be absent while
            // the campaign itself is shown.
            state.campaignReviewStats?.let { stats ->
                Spacer(Modifier.height(12.dp))
                Text(stringResource(R.string.admin_campaigns_stats), style = PNRedesignTypography.blockName, color = colors.accent)
                // ctr is scaled by 100 before format2, so 0.0345 becomes 3.45. The arguments fill
                // the resource in the order impressions, clicks, scaled ctr, cost, active nodes.
                Text(
                    stringResource(
                        R.string.admin_campaigns_stats_detail,
                        stats.totalImpressions,
                        stats.totalClicks,
                        (stats.ctr * 100).format2(),
                        formatCredits(stats.totalCost),
                        stats.activeNodes,
                    ),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }

            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.admin_campaigns_events), style = PNRedesignTypography.blockName, color = colors.accent)
            // Events show a placeholder text when the list is empty, unlike the notes below, which
            // disappear entirely.
            if (state.campaignReviewEvents.isEmpty()) {
                Text(
                    stringResource(R.string.admin_campaigns_no_events),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            } else {
                // The fixed 220dp height makes the list scroll inside its own box instead of
                // growing with its item count, which leaves room for the notes and actions below.
                // Items are keyed by id, and Compose rejects duplicate keys, so ids must be unique
                // within the list.
                LazyColumn(modifier = Modifier.fillMaxWidth().height(220.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(state.campaignReviewEvents, key = { it.id }) { event ->
                        CampaignEventItem(event, colors)
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.admin_campaigns_notes), style = PNRedesignTypography.blockName, color = colors.accent)
            // This is a controlled field: it shows campaignReviewNoteInput, and each edit goes to
            // onUpdateNote. Typed text appears only once the caller writes it back to state.
            PNRedesignTextField(
                value = state.campaignReviewNoteInput,
                onValueChange = onUpdateNote,
                modifier = Modifier.fillMaxWidth(),
                placeholder = stringResource(R.string.admin_campaigns_note_placeholder),
                maxLines = 6,
            )
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.Top,
            ) {
                // Enabled only when the input holds non-whitespace text, so an empty or all-space
                // note cannot be submitted from here. Clearing the input after adding a note is
                // left to the caller.
                PNRedesignButton(
                    text = stringResource(R.string.admin_common_add_note),
                    onClick = onAddNote,
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Sm,
                    enabled = state.campaignReviewNoteInput.trim().isNotBlank(),
                )
            }
            // The notes list is composed only when notes exist, so an empty list leaves no box or
            // spacer.
            if (state.campaignReviewNotes.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                // Like the events list, this list has a fixed 220dp height and is keyed by note
                // id, so note ids must be unique.
                LazyColumn(modifier = Modifier.fillMaxWidth().height(220.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(state.campaignReviewNotes, key = { it.id }) { note ->
                        CampaignNoteItem(note)
                    }
                }
            }

            // The decision buttons show only when the status equals the exact string
            // "pending_review". Any other status hides them, including the same word in different
            // casing.
            if (c.status == "pending_review") {
                Spacer(Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
                    verticalAlignment = Alignment.Top,
                ) {
                    PNRedesignButton(
                        text = stringResource(R.string.admin_common_reject),
                        onClick = onReject,
                        variant = PNRedesignButtonVariant.Secondary,
                        size = PNRedesignButtonSize.Sm,
                    )
                    // Approve uses the button's default variant and size, placed after the smaller
                    // Secondary reject button so it sits at the row's end.
                    PNRedesignButton(text = stringResource(R.string.admin_approve), onClick = onApprove)
                }
            }
            // The bottom spacer keeps the last row clear of the sheet's lower edge.
            Spacer(Modifier.height(28.dp))
        }
        }
    }
}
