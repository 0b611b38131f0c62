/*
 * Draws the REQUESTS filter as a breadcrumb button and appends the pending request count to its
 * label when at least one request is pending.
 */
package com.raldenor.feature.inbox

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.redesign.PNBreadcrumbsButton

/** Requests filter breadcrumb button; shows the pending count when there is one. */
internal class RequestsFilterItem(private val pendingRequestsCount: Int, private val activeFilter: ConversationFilter, private val onSelectFilter: (ConversationFilter) -> Unit) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // For a count of 3 the label is the requests string followed by " (3)"; a count of 0 or
        // below shows the bare string.
        val requestsLabel = if (pendingRequestsCount > 0) {
            "${stringResource(R.string.inbox_filter_requests)} ($pendingRequestsCount)"
        } else stringResource(R.string.inbox_filter_requests)
        PNBreadcrumbsButton(
            label = requestsLabel,
            selected = activeFilter == ConversationFilter.REQUESTS,
            onClick = { onSelectFilter(ConversationFilter.REQUESTS) },
        )
    }
}
