/*
 * Renders three equal-weight count cells (completed tasks, failed tasks and reviews), separated by
 * dividers, when invoked with a ColumnScope. Each count is shown as plain text with no fraction
 * argument. Its colour switches from muted to a semantic colour once the count is above zero.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.PNSemanticColors

class ProviderTaskStatsCells(
    private val tasksCompleted: Int,
    private val colors: PNSemanticColors,
    private val scope: ColumnScope,
    private val tasksFailed: Int,
    private val totalReviews: Int
) {
    @Composable
    operator fun invoke() {
        // Each check is a strict > 0, so zero and negative counts both fall back to textMuted.
        InsightCellWithIcon(
            Icons.Default.CheckCircle,
            stringResource(R.string.provider_tasks_completed),
            tasksCompleted.toString(),
            if (tasksCompleted > 0) colors.success else colors.textMuted,
            with(scope) { Modifier.weight(1f) }
        )
        InsightDivider()
        // A single failure, such as tasksFailed = 1, is enough to switch this cell to
        // colors.error.
        InsightCellWithIcon(
            Icons.Default.Error,
            stringResource(R.string.provider_tasks_failed),
            tasksFailed.toString(),
            if (tasksFailed > 0) colors.error else colors.textMuted,
            with(scope) { Modifier.weight(1f) }
        )
        InsightDivider()
        // When reviews are present they take colors.warning rather than colors.success.
        InsightCellWithIcon(
            Icons.Default.Star,
            stringResource(R.string.provider_reviews),
            totalReviews.toString(),
            if (totalReviews > 0) colors.warning else colors.textMuted,
            with(scope) { Modifier.weight(1f) }
        )
    }
}
