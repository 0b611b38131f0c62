/*
 * Renders the admin tasks screen: a row of filter chips, then either a loading indicator or a lazy
 * list of task cards. All data arrives through AdminState, and every user action leaves as an
 * AdminIntent passed to onIntent, so these composables hold no state of their own. TasksTab
 * chooses which tasks to show from state.taskFilter and hands each one to TaskCard. TaskCard
 * formats the task's fields and offers cancel or retry buttons depending on its status string.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.AdminTask
import com.raldenor.feature.admin.R
import com.raldenor.feature.admin.TaskFilter
import com.raldenor.feature.admin.tabs.shared.StatusBadge
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun TasksTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // One chip is built per TaskFilter entry, in declaration order, labelled with the raw
            // enum constant name rather than a string resource. Tapping a chip only sends
            // FilterTasks; the highlight moves once a new state with a different taskFilter comes
            // back.
            TaskFilter.entries.forEach { filter ->
                PNRedesignChip(
                    text = filter.name,
                    selected = state.taskFilter == filter,
                    onClick = { onIntent(AdminIntent.FilterTasks(filter)) }
                )
            }
        }

        // While tasksLoading is true the whole list is replaced by the indicator, so any tasks
        // already held in state stay hidden until loading ends.
        if (state.tasksLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                PNLoadingIndicator(style = LoadingStyle.PulseGlow)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Statuses are matched ignoring case (the API sends lower case), so a task whose
                // status differs in spelling shows only under ALL. This list is rebuilt on every
                // recomposition of the list content.
                val filtered = when (state.taskFilter) {
                    // ALL passes the list through unchanged, so it is the only filter that also
                    // shows tasks whose status matches none of the four names.
                    TaskFilter.ALL -> state.tasks
                    TaskFilter.PENDING -> state.tasks.filter { it.status.equals("PENDING", ignoreCase = true) }
                    TaskFilter.RUNNING -> state.tasks.filter { it.status.equals("RUNNING", ignoreCase = true) }
                    TaskFilter.COMPLETED -> state.tasks.filter { it.status.equals("COMPLETED", ignoreCase = true) }
                    TaskFilter.FAILED -> state.tasks.filter { it.status.equals("FAILED", ignoreCase = true) }
                }
                // Items are keyed by task id, so ids in state.tasks must be unique for LazyColumn.
                // The key also keeps each card tied to its task when the filter changes. Every
                // callback captures task.id, so cancel, retry and details intents always name that
                // card's task.
                items(filtered, key = { it.id }) { task ->
                    TaskCard(
                        task = task,
                        onCancel = { onIntent(AdminIntent.CancelTask(task.id)) },
                        onRetry = { onIntent(AdminIntent.RetryTask(task.id)) },
                        onClick = { onIntent(AdminIntent.ViewTaskDetails(task.id)) }
                    )
                }
            }
        }
    }
}

@Composable
private fun TaskCard(
    task: AdminTask,
    onCancel: () -> Unit,
    onRetry: () -> Unit,
    onClick: () -> Unit
) {
    val colors = LocalPNRedesignColors.current
    // A new formatter is built on each recomposition of the card. Its pattern prints an
    // abbreviated month, a two-digit day and a 24-hour time with no year, in the device's default
    // locale.
    val dateFormat = SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault())
    PNRedesignBlock(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(task.type, style = PNRedesignTypography.blockName)
                    Text(
                        stringResource(R.string.admin_tasks_id, task.id.take(8)),
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.textSecondary
                    )
                }
                StatusBadge(task.status)
            }

            Spacer(modifier = Modifier.height(8.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    stringResource(R.string.admin_tasks_created, dateFormat.format(Date(task.createdAt))),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary
                )
                Text(
                    stringResource(R.string.admin_tasks_credits, task.costCredits),
                    style = PNRedesignTypography.hint,
                    color = colors.primaryCyan
                )
            }

            // Both RUNNING and PENDING get a cancel button, FAILED gets retry, and COMPLETED or
            // any unrecognised status gets no action. These checks use the same case-insensitive
            // comparison as the list filter, so the two stay consistent.
            if (task.status.equals("RUNNING", ignoreCase = true) || task.status.equals("PENDING", ignoreCase = true)) {
                Spacer(modifier = Modifier.height(8.dp))
                // weight(1f) stretches the single cancel button across the row. Any further
                // weighted button added here would share the width equally with it.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    PNRedesignButton(
                        text = stringResource(R.string.admin_common_cancel),
                        onClick = onCancel,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
            if (task.status.equals("FAILED", ignoreCase = true)) {
                Spacer(modifier = Modifier.height(8.dp))
                // Retry sits outside any Row and fills the width directly, so it spans the same
                // full width as the cancel button does.
                PNRedesignButton(
                    text = stringResource(R.string.admin_common_retry),
                    onClick = onRetry,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
