/*
 * Renders the customer cabinet's tasks tab, a status card for one task with refresh and cancel
 * actions, and the dialog for creating a task. TasksTab reads CabinetState and picks one of three
 * views: a spinner while loading, an empty view with a create button, or a scrolling list of
 * header, task items and footer. These composables hold no task data. User actions go back out
 * through callbacks, as task ids or edited values. Dialog fields are controlled: each edit is sent
 * out, and the UI only changes when the new value comes back in as a parameter. The only local
 * state is the dialog's flag recording whether the payload was edited.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Task
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.task.model.Task
import com.raldenor.domain.task.model.TaskStatus
import com.raldenor.domain.task.model.TaskType

/**
 * Shows the tasks tab for the given state; footer is shown in the empty and list views but never
 * while loading.
 */
@Composable
fun TasksTab(
    state: CabinetState,
    onCreateTask: () -> Unit,
    onCancelTask: (String) -> Unit,
    onRefreshTask: (String) -> Unit,
    onRefreshAll: () -> Unit,
    footer: @Composable () -> Unit = {},
) {
    // Loading wins over everything else: even if state still holds an earlier task list, only the
    // spinner is drawn, and the early return skips both other branches.
    if (state.tasksLoading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    // Only reached when loading is false, so an empty list here means there really are no tasks to
    // show, and the user is offered a create button instead of a list.
    if (state.tasks.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Default.Task, "Task", Modifier.size(64.dp), tint = PNSemanticTheme.colors.textMuted)
                Spacer(Modifier.height(16.dp))
                Text(stringResource(R.string.cabinet_no_tasks))
                Spacer(Modifier.height(12.dp))
                PNRedesignButton(
                    text = stringResource(R.string.cabinet_create_task),
                    onClick = onCreateTask,
                )
                Spacer(Modifier.height(20.dp))
                // In the empty view the footer sits inside the centered column directly under the
                // button, not at the bottom of the screen.
                footer()
            }
        }
        return
    }

    // Header, tasks and footer are all items of one lazy list, so the header scrolls away with the
    // content instead of staying pinned.
    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            CabinetTasksHeader(onCreateTask = onCreateTask, onRefreshAll = onRefreshAll)
        }
        // Keying items by task id keeps each row's identity stable when tasks are refreshed or
        // reordered; ids must be unique within state.tasks, since LazyColumn rejects duplicate
        // keys.
        items(state.tasks, key = { it.id }) { task ->
            CabinetTaskItem(
                task = task,
                state = state,
                onCancelTask = onCancelTask,
                onRefreshTask = onRefreshTask,
            )
        }
        item {
            TasksTabFooter(footer = footer)
        }
    }
}

/**
 * Draws one task: its type, a colored status chip, a shortened id, its cost in credits and its
 * priority, plus action buttons while the task is still active.
 */
@Composable
internal fun TaskCard(
    task: Task,
    actionInProgress: Boolean,
    onCancel: () -> Unit,
    onRefresh: () -> Unit,
) {
    // The when has no else branch, so a new TaskStatus value fails compilation until it gets a
    // color here; PENDING and ASSIGNED share the neutral border color.
    val statusColor = when (task.status) {
        TaskStatus.COMPLETED -> PNSemanticTheme.colors.accent
        TaskStatus.RUNNING -> PNSemanticTheme.colors.success
        TaskStatus.FAILED -> PNSemanticTheme.colors.error
        TaskStatus.PENDING, TaskStatus.ASSIGNED -> PNSemanticTheme.colors.borderDefault
    }

    val strokes = LocalPNRedesignStrokes.current
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), strokeBrush = strokes.basic) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = task.type.displayName,
                    fontWeight = FontWeight.Bold,
                    style = PNRedesignTypography.blockName,
                )
                // The chip only displays status, so its click does nothing; its background is the
                // status color at 20% alpha, which keeps the label readable.
                AssistChip(
                    onClick = {},
                    label = { TaskChipLabel(task) },
                    colors = AssistChipDefaults.assistChipColors(
                        containerColor = statusColor.copy(alpha = 0.2f),
                    ),
                )
            }
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // take(8) returns the whole id when it is shorter, and the ellipsis is always
                // added, so "abc" shows as "ID: abc…".
                Text(
                    text = "ID: ${task.id.take(8)}…",
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
                Text(
                    text = stringResource(R.string.cabinet_task_credits, task.costCredits),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.accent,
                )
            }
            Text(
                text = "Priority: ${task.priority}",
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary,
            )
            // Only PENDING, ASSIGNED and RUNNING tasks get actions; COMPLETED and FAILED cards
            // show no buttons at all.
            if (task.status in listOf(TaskStatus.PENDING, TaskStatus.ASSIGNED, TaskStatus.RUNNING)) {
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Refresh and cancel are disabled together while actionInProgress is true, so
                    // a second action cannot start on this card until the first one finishes.
                    PNRedesignButton(
                        text = stringResource(R.string.cabinet_task_refresh),
                        onClick = onRefresh,
                        variant = PNRedesignButtonVariant.Secondary,
                        size = PNRedesignButtonSize.Sm,
                        enabled = !actionInProgress,
                    )
                    // A running task can be refreshed but not cancelled; pending and assigned
                    // tasks get both buttons.
                    if (task.status != TaskStatus.RUNNING) {
                        PNRedesignButton(
                            text = stringResource(R.string.cabinet_task_cancel_button),
                            onClick = onCancel,
                            variant = PNRedesignButtonVariant.Secondary,
                            size = PNRedesignButtonSize.Sm,
                            enabled = !actionInProgress,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Form for a new task's type, priority and payload. The caller owns all field values and the
 * loading flag and must feed edited values back in.
 */
@Composable
internal fun CreateTaskDialog(
    taskType: TaskType,
    priority: Int,
    payload: String,
    isLoading: Boolean,
    onTypeChange: (TaskType) -> Unit,
    onPriorityChange: (Int) -> Unit,
    onPayloadChange: (String) -> Unit,
    onCreate: () -> Unit,
    onDismiss: () -> Unit,
) {
    // remember ties this flag to the dialog's composition, so it starts false each time the dialog
    // opens; an empty payload shown on open is therefore not flagged as an error.
    var payloadTouched by remember { mutableStateOf(false) }
    // The error appears only after the user has edited the field and left it blank. Typing "x" and
    // then deleting it shows the error, and so does a payload of only spaces.
    val payloadInvalid = payloadTouched && payload.isBlank()

    // Tapping outside or pressing back is ignored while a create request is loading, so the dialog
    // cannot be closed mid-submit that way.
    AlertDialog(
        onDismissRequest = { if (!isLoading) onDismiss() },
        title = { Text(stringResource(R.string.cabinet_task_create_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    text = stringResource(R.string.cabinet_task_type_label),
                    style = PNRedesignTypography.hint,
                )
                // Chips follow the enum's declaration order, and the selected chip is the one
                // equal to taskType.
                val allTypes = TaskType.entries
                Box(Modifier.fillMaxWidth()) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(allTypes) { type ->
                            FilterChip(
                                selected = type == taskType,
                                onClick = { onTypeChange(type) },
                                label = { Text(type.displayName) },
                            )
                        }
                    }
                    // Fades the end of the type row into the dialog background.
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .width(40.dp)
                            .fillMaxHeight()
                            .background(
                                Brush.horizontalGradient(listOf(Color.Transparent, PNSemanticTheme.colors.canvas)),
                            ),
                    )
                }
                Text(
                    text = "${stringResource(R.string.cabinet_task_priority_label)}: $priority",
                    style = PNRedesignTypography.hint,
                )
                // The range 1..10 with steps = 8 gives 10 snap points, 1, 2, …, 10. Each snapped
                // float converts exactly with toInt: dragging to the fourth point sends 4.
                Slider(
                    value = priority.toFloat(),
                    onValueChange = { onPriorityChange(it.toInt()) },
                    valueRange = 1f..10f,
                    steps = 8,
                )
                // The field is marked as touched before the new text is forwarded, so the error
                // check already applies on the recomposition triggered by this edit.
                OutlinedTextField(
                    value = payload,
                    onValueChange = {
                        payloadTouched = true
                        onPayloadChange(it)
                    },
                    label = { Text(stringResource(R.string.cabinet_task_payload_label)) },
                    textStyle = PNRedesignTypography.hint.copy(fontFamily = PNFonts.mono),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 120.dp),
                    isError = payloadInvalid,
                    supportingText = if (payloadInvalid) {
                        { Text(stringResource(R.string.cabinet_task_payload_required)) }
                    } else {
                        // With no error the helper line is removed. The submit button is gated
                        // separately on payload.isNotBlank(), so a blank payload cannot be
                        // submitted even before the field is touched and no error is shown yet.
                        null
                    },
                    maxLines = 10,
                )
            }
        },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_task_submit),
                onClick = onCreate,
                enabled = payload.isNotBlank() && !isLoading,
                loading = isLoading,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_task_cancel),
                onClick = onDismiss,
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
                enabled = !isLoading,
            )
        },
    )
}

@Composable
private fun CabinetTasksHeader(onCreateTask: () -> Unit, onRefreshAll: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(R.string.cabinet_tab_tasks), style = PNRedesignTypography.blockName)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_task_refresh),
                onClick = onRefreshAll,
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
            PNRedesignButton(
                text = stringResource(R.string.cabinet_task_submit),
                onClick = onCreateTask,
                size = PNRedesignButtonSize.Sm,
            )
        }
    }
}

@Composable
private fun CabinetTaskItem(
    task: Task,
    state: CabinetState,
    onCancelTask: (String) -> Unit,
    onRefreshTask: (String) -> Unit,
) {
    TaskCard(
        task = task,
        actionInProgress = state.actionInProgress,
        onCancel = { onCancelTask(task.id) },
        onRefresh = { onRefreshTask(task.id) },
    )
}

@Composable
private fun TasksTabFooter(footer: @Composable () -> Unit) {
    footer()
}

@Composable
private fun TaskChipLabel(task: Task) {
    Text(task.status.displayName, style = PNRedesignTypography.hint)
}
