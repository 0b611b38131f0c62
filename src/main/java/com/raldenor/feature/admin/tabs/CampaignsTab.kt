/*
 * Renders the admin campaigns tab from an AdminState and turns every user action into an
 * AdminIntent passed to onIntent, so these composables hold no state of their own. A header shows
 * the campaign count, a row of status chips sends filter intents, and the body picks between a
 * loading indicator, an empty message and a keyed list. A reject-reason dialog and a review
 * workspace sheet appear only while the state carries the matching campaign id, and typing,
 * confirming or closing in them goes back out as intents.
 */
package com.raldenor.feature.admin.tabs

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
                        CampaignListItemRow(
                            item = item,
                            onIntent = onIntent,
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
            onReviewOne = { reviewActionOne(onIntent, selectedCampaignId) },
            onNoteChange = { onIntent(AdminIntent.UpdateCampaignReviewNoteInput(it)) },
            onAddNote = { onIntent(AdminIntent.AddCampaignReviewNote) },
            onReviewTwo = { reviewActionTwo(onIntent, selectedCampaignId) },
            onReviewThree = { reviewActionThree(onIntent, selectedCampaignId) },
            onOpenUrl = { value ->
                runCatching { uriHandler.openUri(value) }
            },
        )
    }
}

/**
 * Filters are raw status strings compared for exact equality; if the state holds any other value,
 * no chip is marked selected.
 */
@Composable
private fun CampaignStatusFilterRow(
    selectedFilter: String,
    onFilterChange: (String) -> Unit,
) {
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            CampaignFilterChip(
                label = stringResource(R.string.admin_campaign_filter_all),
                value = "ALL",
                selected = selectedFilter == "ALL",
                onSelect = onFilterChange,
            )
        }
        item {
            CampaignFilterChip(
                label = stringResource(R.string.admin_campaign_status_pending),
                value = "PENDING_REVIEW",
                selected = selectedFilter == "PENDING_REVIEW",
                onSelect = onFilterChange,
            )
        }
        item {
            CampaignFilterChip(
                label = stringResource(R.string.admin_campaign_status_active),
                value = "ACTIVE",
                selected = selectedFilter == "ACTIVE",
                onSelect = onFilterChange,
            )
        }
        item {
            CampaignFilterChip(
                label = stringResource(R.string.admin_campaign_status_rejected),
                value = "REJECTED",
                selected = selectedFilter == "REJECTED",
                onSelect = onFilterChange,
            )
        }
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
    PNGlowPill(
        title = label,
        icon = null,
        tint = PNSemanticTheme.colors.accent,
        selected = selected,
        showLeadingIcon = false,
        onClick = { onSelect(value) },
        contentDescription = label,
    )
}

/**
 * The text field shows the reason from state, and each keystroke goes out through onReasonChange.
 * Confirm sends ConfirmRejectCampaign without checking the text, so a blank reason reaches the
 * handler. A back press or a tap outside calls onDismiss, the same as Cancel.
 */
@Composable
private fun RejectCampaignDialog(
    reason: String,
    onReasonChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = stringResource(R.string.admin_action_reject_with_reason),
                style = PNRedesignTypography.blockName,
                color = PNSemanticTheme.colors.accent,
            )
        },
        text = {
            OutlinedTextField(
                value = reason,
                onValueChange = onReasonChange,
                placeholder = {
                    Text(
                        text = stringResource(R.string.admin_reject_reason_hint),
                        style = PNRedesignTypography.infoNote,
                        color = PNSemanticTheme.colors.textMuted,
                    )
                },
                minLines = 3,
                singleLine = false,
                modifier = Modifier.fillMaxWidth(),
            )
        },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                // The confirm label uses lossColor to mark the rejection as the destructive
                // choice, while Cancel stays in the secondary text color.
                Text(
                    text = stringResource(R.string.admin_action_reject_submit),
                    style = PNRedesignTypography.action,
                    color = PNSemanticTheme.colors.lossColor,
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(
                    text = stringResource(R.string.admin_action_cancel),
                    style = PNRedesignTypography.action,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }
        },
    )
}
