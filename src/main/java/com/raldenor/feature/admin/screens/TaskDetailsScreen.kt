/*
 * Renders one admin task's detail page in Jetpack Compose from state and one-off effects supplied
 * by TaskDetailsViewModel. TaskDetailsScreen collects the view model's state and shows a loading,
 * error or task layout, and it separately collects the effect flow to show snackbars or navigate
 * back. User actions go back to the view model as intents (GoBack, Cancel, Retry), so the screen
 * keeps no task data of its own. TaskDetailsContent lays the task out in blocks. Private helpers
 * turn the status string into a color and icon, the priority number into a labeled band, and epoch
 * milliseconds into a local date string.
 */
package com.raldenor.feature.admin.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.feature.admin.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Task details screen for viewing and managing a specific admin task.
 * Displays task information and provides cancel/retry actions based on task status.
 */
@Composable
fun TaskDetailsScreen(
    onNavigateBack: () -> Unit,
    viewModel: TaskDetailsViewModel = hiltViewModel()
) {
    // Collection stops while the lifecycle is below STARTED and resumes afterwards; each new state
    // value triggers recomposition of the branches below.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // remember keeps one SnackbarHostState across recompositions, so the effect loop and the
    // SnackbarHost in the scaffold talk to the same instance.
    val snackbarHostState = remember { SnackbarHostState() }
    val colors = LocalPNRedesignColors.current

    // Keyed on Unit, this coroutine starts once when the screen enters composition and is
    // cancelled when it leaves, so the effect flow is collected for the whole life of the screen.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is TaskDetailsEffect.ShowError -> {
                    // showSnackbar suspends until the snackbar is dismissed or times out, so
                    // effects are handled one at a time and a following NavigateBack waits behind
                    // a visible message.
                    snackbarHostState.showSnackbar(effect.message)
                }
                is TaskDetailsEffect.ShowSuccess -> {
                    snackbarHostState.showSnackbar(effect.message)
                }
                is TaskDetailsEffect.NavigateBack -> onNavigateBack()
            }
        }
    }

    // The scaffold passes paddingValues for the top bar and snackbar area; they go through
    // sanitizedPaddingValues before being applied to the content Box.
    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = stringResource(id = R.string.admin_task_details_title),
                onBackClick = { viewModel.onIntent(TaskDetailsIntent.GoBack) },
                actions = {}
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues.sanitizedPaddingValues())
        ) {
            // Branches are checked in order: loading wins over an error, and an error wins over a
            // loaded task. When none holds, the Box stays empty.
            when {
                state.isLoading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        PNLoadingIndicator(style = LoadingStyle.PulseGlow)
                    }
                }

                state.error != null -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = state.error ?: stringResource(id = R.string.admin_common_unknown_error),
                            color = colors.error
                        )
                    }
                }

                state.task != null -> {
                    // state is a delegated property, so Kotlin cannot smart-cast state.task after
                    // the null check. The local copy with ?: return@Box gives a non-null value and
                    // leaves the Box lambda if it is null.
                    val task = state.task ?: return@Box
                    // Cancel and Retry are forwarded as intents. isActionLoading comes from the
                    // same state object, so the buttons reflect the view model's progress for
                    // either action.
                    TaskDetailsContent(
                        task = task,
                        isActionLoading = state.isActionLoading,
                        onCancel = {
                            viewModel.onIntent(TaskDetailsIntent.Cancel)
                        },
                        onRetry = {
                            viewModel.onIntent(TaskDetailsIntent.Retry)
                        }
                    )
                }
            }
        }
    }
}

/**
 * Main content displaying task information.
 */
@Composable
private fun TaskDetailsContent(
    task: com.raldenor.domain.server.model.AdminTask,
    isActionLoading: Boolean,
    onCancel: () -> Unit,
    onRetry: () -> Unit
) {
    val strokes = LocalPNRedesignStrokes.current
    val colors = LocalPNRedesignColors.current
    // verticalScroll follows fillMaxSize and padding, so the padded column scrolls when the blocks
    // exceed the screen height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Header with task type and status
        TaskHeader(task = task)

        // Basic Information block
        PNRedesignBlock(strokeBrush = strokes.accent) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                InfoRow(
                    label = stringResource(id = R.string.admin_task_type),
                    value = task.taskType
                )
                // The raw number is mapped to a band label that also includes the number; for
                // example, priority 7 falls in the high band.
                InfoRow(
                    label = stringResource(id = R.string.admin_task_priority),
                    value = getPriorityLabel(task.priority)
                )
                // replaceFirstChar uppercases only the first character, so "running" shows as
                // "Running" and the rest of the string is unchanged.
                InfoRow(
                    label = stringResource(id = R.string.admin_task_status),
                    value = task.status.replaceFirstChar { it.uppercase() }
                )
                InfoRow(
                    label = stringResource(id = R.string.admin_task_user_id),
                    value = task.userId
                )
                // The node row appears only when a node id is set; the !! repeats that null check
                // because the property is read again from the task.
                if (task.nodeId != null) {
                    InfoRow(
                        label = stringResource(id = R.string.admin_task_node_id),
                        value = task.nodeId!!
                    )
                }
            }
        }

        // Timestamps block
        PNRedesignBlock(strokeBrush = strokes.accent) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Instants are converted to epoch milliseconds, because formatTimestamp works on a
                // Long.
                InfoRow(
                    label = stringResource(id = R.string.admin_task_created),
                    value = formatTimestamp(task.createdAt.toEpochMilli())
                )
                // Each optional timestamp row is shown only when it is set. The rows keep the
                // order created, assigned, started, completed, failed.
                if (task.assignedAt != null) {
                    InfoRow(
                        label = stringResource(id = R.string.admin_task_assigned),
                        value = formatTimestamp(task.assignedAt!!.toEpochMilli())
                    )
                }
                if (task.startedAt != null) {
                    InfoRow(
                        label = stringResource(id = R.string.admin_task_started),
                        value = formatTimestamp(task.startedAt!!.toEpochMilli())
                    )
                }
                if (task.completedAt != null) {
                    InfoRow(
                        label = stringResource(id = R.string.admin_task_completed),
                        value = formatTimestamp(task.completedAt!!.toEpochMilli())
                    )
                }
                if (task.failedAt != null) {
                    InfoRow(
                        label = stringResource(id = R.string.admin_task_failed),
                        value = formatTimestamp(task.failedAt!!.toEpochMilli())
                    )
                }
                // The estimated duration in milliseconds is passed as a format argument, so the
                // string resource decides how the number and its unit appear.
                StatRow(
                    label = stringResource(id = R.string.admin_task_estimated_duration),
                    value = stringResource(
                        id = R.string.admin_task_estimated_value,
                        task.estimatedDurationMs
                    )
                )
                if (task.actualDurationMs != null) {
                    // Actual duration is shown only once the task has one; the estimate above is
                    // always shown.
                    StatRow(
                        label = stringResource(id = R.string.admin_task_actual_duration),
                        value = stringResource(
                            id = R.string.admin_task_actual_value,
                            task.actualDurationMs!!
                        )
                    )
                }
            }
        }

        // Execution Stats block
        PNRedesignBlock(strokeBrush = strokes.accent) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both counters go into one formatted string, for example current 1 and maximum 3
                // in a single value.
                StatRow(
                    label = stringResource(id = R.string.admin_task_current_retry),
                    value = stringResource(
                        id = R.string.admin_task_retry_value,
                        task.currentRetry,
                        task.maxRetries
                    )
                )
                StatRow(
                    label = stringResource(id = R.string.admin_task_credits_reward),
                    value = task.creditsReward.toString()
                )
            }
        }

        // Failure reason block (if failed)
        if (task.status == "failed" && task.failureReason != null) {
            // This block appears only when the status is exactly "failed" and a reason is present.
            // A failed task with no reason shows no block.
            PNRedesignBlock(strokeBrush = strokes.accent) {
                Text(
                    text = task.failureReason!!,
                    style = PNRedesignTypography.infoNote,
                    color = colors.error
                )
            }
        }

        // Action buttons
        val canCancel = task.status in listOf("pending", "assigned", "running")
        // Retry needs a failed task with attempts left: currentRetry 2 with maxRetries 3 allows
        // it, and 3 with 3 does not. canCancel needs pending, assigned or running, so the two
        // flags cannot both be true and at most one button is shown.
        val canRetry = task.status == "failed" && task.currentRetry < task.maxRetries

        // The whole action block is left out when neither action applies, as for completed or
        // cancelled tasks.
        if (canCancel || canRetry) {
            PNRedesignBlock(strokeBrush = strokes.accent) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    if (canCancel) {
                        // Both buttons take the same isActionLoading flag, so the visible button
                        // shows progress whichever action is running.
                        PNRedesignButton(
                            text = stringResource(id = R.string.admin_task_cancel),
                            onClick = onCancel,
                            loading = isActionLoading
                        )
                    }
                    if (canRetry) {
                        PNRedesignButton(
                            text = stringResource(id = R.string.admin_task_retry),
                            onClick = onRetry,
                            loading = isActionLoading
                        )
                    }
                }
            }
        }

        // This spacer adds extra room after the last block, on top of the column's 16dp spacing
        // and padding.
        Spacer(modifier = Modifier.height(16.dp))
    }
}

/**
 * Header section showing task icon, type, and status badge.
 */
@Composable
private fun TaskHeader(task: com.raldenor.domain.server.model.AdminTask) {
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Status icon in a circle
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(getStatusColor(task.status).copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center
        ) {
            // contentDescription is the raw status string, so accessibility services read the
            // status the server sent.
            Icon(
                imageVector = getStatusIcon(task.status),
                contentDescription = task.status,
                modifier = Modifier.size(36.dp),
                tint = getStatusColor(task.status)
            )
        }

        // weight(1f) gives the text column all width left over from the icon and the badge, which
        // pushes StatusBadge to the end of the row.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = task.taskType,
                style = PNRedesignTypography.blockName
            )
            // The task id is inserted into a formatted string resource and not shown bare.
            Text(
                text = stringResource(id = R.string.admin_task_id, task.id),
                style = PNRedesignTypography.hint,
                color = colors.textNote
            )
        }

        // Status badge
        StatusBadge(status = task.status)
    }
}

/**
 * Status badge displaying the task status with appropriate color.
 */
@Composable
private fun StatusBadge(status: String) {
    // The badge uses the same 16% alpha tint over full-strength text as the header icon, so both
    // follow getStatusColor.
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(getStatusColor(status).copy(alpha = 0.16f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = status.replaceFirstChar { it.uppercase() },
            style = PNRedesignTypography.hint,
            color = getStatusColor(status)
        )
    }
}

/**
 * A row displaying a label-value pair.
 */
@Composable
private fun InfoRow(label: String, value: String) {
    val colors = LocalPNRedesignColors.current
    // SpaceBetween places the label at the start and the value at the end of the full-width row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            style = PNRedesignTypography.infoNote,
            color = colors.textNote
        )
        Text(
            text = value,
            style = PNRedesignTypography.infoNote
        )
    }
}

/**
 * A row displaying a stat with a value.
 */
@Composable
private fun StatRow(label: String, value: String) {
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            style = PNRedesignTypography.infoNote,
            color = colors.textNote
        )
        // StatRow differs from InfoRow only in the value style: bold monospace text in
        // primaryCyan, so numbers stand out and their digits align.
        Text(
            text = value,
            style = PNRedesignTypography.infoNote.copy(
                fontWeight = FontWeight.Bold,
                fontFamily = PNFonts.mono
            ),
            color = colors.primaryCyan
        )
    }
}

/**
 * Get color based on task status.
 */
@Composable
private fun getStatusColor(status: String): Color {
    // This function is @Composable because it reads a CompositionLocal. The status is lowercased
    // first, so "FAILED" and "failed" get the same color. Assigned and running share cyan, and any
    // unknown status falls back to textNote like cancelled.
    val colors = LocalPNRedesignColors.current
    return when (status.lowercase()) {
        "pending" -> colors.warning
        "assigned" -> colors.primaryCyan
        "running" -> colors.primaryCyan
        "completed" -> colors.success
        "failed" -> colors.error
        "cancelled" -> colors.textNote
        else -> colors.textNote
    }
}

/**
 * Get icon based on task status.
 */
private fun getStatusIcon(status: String): ImageVector {
    // This function is not @Composable because Icons.Filled values are plain objects. Matching is
    // case-insensitive, and an unknown status gets the same hourglass as pending.
    return when (status.lowercase()) {
        "pending" -> Icons.Filled.HourglassEmpty
        "assigned" -> Icons.Filled.PlayArrow
        "running" -> Icons.Filled.PlayArrow
        "completed" -> Icons.Filled.CheckCircle
        "failed" -> Icons.Filled.Error
        "cancelled" -> Icons.Filled.Cancel
        else -> Icons.Filled.HourglassEmpty
    }
}

/**
 * Get priority label based on priority value.
 */
@Composable
private fun getPriorityLabel(priority: Int): String {
    // The bands are tested from the top down: 8 and above is critical, 6–7 high, 4–5 medium, 2–3
    // low, and everything below 2, including 0 and negative values, is minimal. Each resource also
    // receives the number itself.
    return when {
        priority >= 8 -> stringResource(id = R.string.admin_task_priority_critical, priority)
        priority >= 6 -> stringResource(id = R.string.admin_task_priority_high, priority)
        priority >= 4 -> stringResource(id = R.string.admin_task_priority_medium, priority)
        priority >= 2 -> stringResource(id = R.string.admin_task_priority_low, priority)
        else -> stringResource(id = R.string.admin_task_priority_minimal, priority)
    }
}

/**
 * Format Unix timestamp in milliseconds to human-readable date string.
 */
private fun formatTimestamp(timestamp: Long): String {
    // A new formatter is built on every call, so no SimpleDateFormat instance is shared. The
    // device's default locale sets the month names, and the output shows two-digit day,
    // abbreviated month, four-digit year and 24-hour time.
    val sdf = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault())
    // Date interprets the milliseconds as an instant, and the formatter renders it in the device's
    // default time zone.
    return sdf.format(Date(timestamp))
}
