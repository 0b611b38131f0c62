package com.raldenor.feature.admin.tabs



/*
 * Renders the admin campaigns tab from an AdminState and turns every user action into an
 * AdminIntent passed to onIntent, so these composables hold no state of their own. A header shows
 * the campaign count, a row of status chips sends filter intents, and the body picks between a
 * loading indicator, an empty message and a keyed list. A reject-reason dialog and a review
 * workspace sheet appear only while the state carries the matching campaign id, and typing,
 * confirming or closing in them goes back out as intents.
 */

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.R
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.theme.PNSemanticColors
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.width
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.feature.admin.AdminCampaignEventUi
import com.raldenor.feature.admin.AdminCampaignListItem
import com.raldenor.feature.admin.AdminCampaignNoteUi
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.network.retrofit.ApiEndpointResolver
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState

/**
 * Redraws wholly from state: a filter tap, a reject or a review action only emits an intent, and
 * the screen changes once a new AdminState arrives.
 */
@Composable
internal fun CampaignsTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    // The URI handler is read here because CompositionLocals can only be read during composition,
    // while the onOpenUrl lambda runs later from a click.
    val uriHandler = LocalUriHandler.current
    val semantic = PNSemanticTheme.colors

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The count comes from the size of adminCampaigns as held in state, so a list of 3 items
        // passes "3" as the format argument.
        Text(
            text = stringResource(R.string.admin_campaigns_title, state.adminCampaigns.size.toString()),
            style = PNRedesignTypography.blockName,
            color = semantic.accent,
        )
        Spacer(modifier = Modifier.height(12.dp))

        CampaignStatusFilterRow(
            selectedFilter = state.campaignStatusFilter,
            onFilterChange = { onIntent(AdminIntent.FilterAdminCampaigns(it)) },
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Loading is checked first, so a non-empty list is hidden while loading is true, and the
        // empty message shows only once loading is false.
        when {
            state.adminCampaignsLoading -> {
                PNLoadingIndicator(style = LoadingStyle.PulseGlow)
            }

            state.adminCampaigns.isEmpty() -> {
                Text(
                    text = stringResource(R.string.admin_campaigns_empty),
                    style = PNRedesignTypography.infoNote,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }

            else -> {
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Keying by id keeps each row's identity when the list is reordered or
                    // filtered; ids must be unique, because LazyColumn throws on duplicate keys.
                    items(state.adminCampaigns, key = { it.id }) { item ->
                        CampaignModerationCard(
                            campaign = item,
                            onOpenReview = { openCampaignReview(onIntent, item.id) },
                            onApprove = { approveCampaign(onIntent, item.id) },
                            onReject = { showRejectDialog(onIntent, item.id) },
                        )
                    }
                }

                // The dialog sits inside the list branch, so while loading or with an empty list
                // it is not shown even if rejectDialogCampaignId is still set.
                if (state.rejectDialogCampaignId != null) {
                    RejectCampaignDialog(
                        reason = state.rejectReasonInput,
                        onReasonChange = { onIntent(AdminIntent.UpdateRejectReason(it)) },
                        onConfirm = { onIntent(AdminIntent.ConfirmRejectCampaign) },
                        onDismiss = { onIntent(AdminIntent.DismissRejectDialog) },
                    )
                }
            }
        }
    }

    // The sheet sits outside the Column and its when branches, so it shows whenever
    // selectedCampaignId is non-null, even during loading. The id is captured as a non-null value
    // for the three review callbacks. runCatching swallows any exception from openUri, such as no
    // app able to open the link, so that tap does nothing.
    state.selectedCampaignId?.let { selectedCampaignId ->
        CampaignReviewWorkspaceSheet(
            state = state,
            onClose = { onIntent(AdminIntent.CloseCampaignReview) },
            onReload = { openCampaignReview(onIntent, selectedCampaignId) },
            onUpdateNote = { onIntent(AdminIntent.UpdateCampaignReviewNoteInput(it)) },
            onAddNote = { onIntent(AdminIntent.AddCampaignReviewNote) },
            onApprove = { approveCampaign(onIntent, selectedCampaignId) },
            onReject = { showRejectDialog(onIntent, selectedCampaignId) },
            onOpenUrl = { value ->
                runCatching { uriHandler.openUri(value) }
            },
        )
    }
}

/**
 * The chip reports its status value, not its visible label, so onSelect gets a string such as
 * "ACTIVE" whatever the locale; the label doubles as the content description.
 */
@Composable
private fun CampaignFilterChip(
    label: String,
    value: String,
    selected: Boolean,
    onSelect: (String) -> Unit,
) {
    PNRedesignChip(
        text = label,
        selected = selected,
        onClick = { onSelect(value) },
    )
}

/*
 * Provides the admin campaigns tab's status filter: a horizontally scrolling row of chips, each
 * tied to a status value or to null for all statuses. Picking a chip passes that value up through
 * onFilterChange. Three small helpers wrap a campaign id in a review, approve or
 * show-reject-dialog AdminIntent and hand it to onIntent.
 */


// ---------------------------------------------------------------------------
// Helpers
// ---------------------------------------------------------------------------

private fun openCampaignReview(onIntent: (AdminIntent) -> Unit, selectedId: String) {
    // Each helper only builds one AdminIntent around the given id and passes it on, so it does no
    // checking of the id itself.
    onIntent(AdminIntent.OpenCampaignReview(selectedId))
}

private fun approveCampaign(onIntent: (AdminIntent) -> Unit, selectedId: String) {
    onIntent(AdminIntent.ApproveCampaign(selectedId))
}

private fun showRejectDialog(onIntent: (AdminIntent) -> Unit, selectedId: String) {
    onIntent(AdminIntent.ShowRejectDialog(selectedId))
}

// ---------------------------------------------------------------------------
// Filter chips
// ---------------------------------------------------------------------------

@Composable
private fun CampaignStatusFilterRow(
    selectedFilter: String?,
    onFilterChange: (String?) -> Unit,
) {
    // A null value stands for "all statuses".
    val filters = listOf(
        null to stringResource(R.string.admin_campaigns_filter_all),
        "pending_review" to stringResource(R.string.admin_campaigns_filter_pending),
        "approved" to stringResource(R.string.admin_campaigns_filter_approved),
        "active" to stringResource(R.string.admin_campaigns_filter_active),
        "rejected" to stringResource(R.string.admin_campaigns_filter_rejected),
        "completed" to stringResource(R.string.admin_campaigns_filter_completed),
    )
    // Six chips can be wider than the screen, so the row scrolls sideways. Its scroll state is
    // remembered, so the offset is kept when the row recomposes.
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A chip is selected when its value equals selectedFilter. For example, null lights only
        // the "all" chip, and a status outside this list lights none. Clicking a chip sends its
        // value, or null for "all", even if that chip is already selected.
        filters.forEach { (filterValue, label) ->
            PNRedesignChip(
                text = label,
                selected = selectedFilter == filterValue,
                onClick = { onFilterChange(filterValue) },
            )
        }
    }
}

/*
 * Renders an admin moderation card for one advertising campaign, built from fields of an
 * AdminCampaignListItem. Tapping anywhere on the card calls onOpenReview. Approve and reject are
 * wired to the caller's callbacks, so this code only draws the card and forwards taps. Money
 * amounts are whole credits split into a dollars-and-cents string, and creation time is shown as a
 * formatted date.
 */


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

/*
 * Private Compose helpers for the admin campaigns screen: a badge that turns a campaign status
 * string into a semantic color and a localized label, a rejection dialog that collects a reason,
 * and a helper that makes asset URLs absolute. The dialog keeps no state of its own. The caller
 * owns the reason text, gets every edit through onReasonChange and passes the new value back in.
 * The caller also decides what confirm and dismiss do, so the dialog only closes when the caller
 * stops showing it.
 */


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
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.admin_campaigns_reject_title)) },
        text = {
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

/*
 * Renders an admin sheet for reviewing one ad campaign. It reads everything from AdminState and
 * reports every user action through callbacks, so it keeps no state of its own beyond the sheet's
 * expansion state. It first checks campaignReviewLoading and then campaignReview, and stops early
 * with a loader or a no-data message. Once a campaign is present, it lays out the header,
 * description, links, targeting, budget, optional stats, events and notes, and shows approve and
 * reject actions for campaigns awaiting review. Note text goes out through onUpdateNote and comes
 * back as campaignReviewNoteInput, so the caller must store it in state for typing to appear.
 */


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
        Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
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

/*
 * Formats money as two-decimal text, from whole hundredths or from a Double.
 */


// Renders an amount held in hundredths as "$units.hundredths".
private fun formatCredits(value: Long): String {
    val dollars = value / 100
    val cents = value % 100
    // Padding keeps two digits, so 1205 gives $12.05.
    return "$$dollars.${cents.toString().padStart(2, '0')}"
}

/**
 * Locale.US forces a dot decimal separator.
 */
private fun Double.format2(): String =
    String.format(Locale.US, "%.2f", this)

private fun formatReviewTime(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(millis))

/** One audit event: type, who did it and when. */
@Composable
private fun CampaignEventItem(event: AdminCampaignEventUi, colors: PNSemanticColors) {
    Column(Modifier.fillMaxWidth()) {
        Text(event.eventType, style = PNRedesignTypography.infoNote, color = colors.textPrimary)
        Text(
            "${stringResource(R.string.admin_campaigns_actor, event.actorId ?: "—")} · ${formatReviewTime(event.createdAt)}",
            style = PNRedesignTypography.hint,
            color = colors.textSecondary,
        )
    }
}

/** One moderator note with its author and time. */
@Composable
private fun CampaignNoteItem(note: AdminCampaignNoteUi) {
    Column(Modifier.fillMaxWidth()) {
        Text(note.note, style = PNRedesignTypography.infoNote, color = PNSemanticTheme.colors.textPrimary)
        Text(
            "${stringResource(R.string.admin_campaigns_moderator, note.moderatorId)} · ${formatReviewTime(note.createdAt)}",
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
        )
    }
}
