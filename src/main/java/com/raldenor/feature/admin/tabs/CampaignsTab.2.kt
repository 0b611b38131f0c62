/*
 * Provides the admin campaigns tab's status filter: a horizontally scrolling row of chips, each
 * tied to a status value or to null for all statuses. Picking a chip passes that value up through
 * onFilterChange. Three small helpers wrap a campaign id in a review, approve or
 * show-reject-dialog AdminIntent and hand it to onIntent.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.R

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
                label = label,
                selected = selectedFilter == filterValue,
                onClick = { onFilterChange(filterValue) },
            )
        }
    }
}
