/*
 * Draws the ALL conversation filter as a breadcrumb button in a lazy list item, selected when the
 * filter captured at construction is ALL.
 */
package com.raldenor.feature.inbox

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.redesign.PNBreadcrumbsButton

/** All filter breadcrumb button. */
internal class AllFilterItem(private val activeFilter: ConversationFilter, private val onSelectFilter: (ConversationFilter) -> Unit) {
    @Composable
    operator fun LazyItemScope.invoke() {
        PNBreadcrumbsButton(
            label = stringResource(R.string.inbox_filter_all),
            selected = activeFilter == ConversationFilter.ALL,
            onClick = { onSelectFilter(ConversationFilter.ALL) },
        )
    }
}
