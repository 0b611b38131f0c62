/*
 * Renders the admin detail view for one node: the screen reads a state flow and a one-shot effect
 * flow from NodeDetailsViewModel and turns back and disconnect taps into intents sent through
 * onIntent. The state picks between a loading indicator, an error text and the node content.
 * Effects either show a snackbar or call the navigate-back callback. NodeDetailsContent stacks
 * themed blocks built from the shared InfoRow, StatRow and ResourceBar rows, and hides the
 * optional sections whose data is null. Status strings pick colors through getStatusColor and
 * qualStatusColor, and timestamps become local text through formatTimestamp.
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
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.domain.server.model.AdminNode
import com.raldenor.feature.admin.R

/**
 * Entry composable. The view model comes from Hilt by default, so callers pass only the back
 * callback. The back arrow sends a GoBack intent, and navigation happens only when the view model
 * emits NavigateBack.
 */
@Composable
fun NodeDetailsScreen(
    onNavigateBack: () -> Unit,
    viewModel: NodeDetailsViewModel = hiltViewModel()) {
    // Lifecycle-aware collection stops reading the state flow while the screen is below STARTED.
    // Through the delegate, each read of state gives the latest snapshot.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembered so the same host survives recomposition. The effect collector and SnackbarHost
    // must share this one instance.
    val snackbarHostState = remember { SnackbarHostState() }
    val pnColors = LocalPNRedesignColors.current
    
    // Keyed on Unit, so the collector starts when the screen enters composition, is not restarted
    // by recomposition, and is cancelled when the screen leaves. showSnackbar suspends until the
    // snackbar is dismissed, so effects are handled one at a time and a later effect waits for the
    // current message to close.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is NodeDetailsEffect.NavigateBack -> onNavigateBack()
                is NodeDetailsEffect.ShowError -> {
                    // ShowError and ShowSuccess are displayed the same way, as a plain snackbar
                    // with the effect's message.
                    snackbarHostState.showSnackbar(effect.message)
                }
                is NodeDetailsEffect.ShowSuccess -> {
                    snackbarHostState.showSnackbar(effect.message)
                }
            }
        }
    }

    // The scaffold supplies the padding for the top bar and snackbar host. The top-bar icon sends
    // the same Disconnect intent as the in-page button, but it is shown for every node status and
    // in every state, including loading and error.
    PNRedesignScaffold(
        topBar = { 
            PNRedesignTopBar(
                title = stringResource(R.string.admin_node_details_title), 
                onBackClick = { viewModel.onIntent(NodeDetailsIntent.GoBack) },
                actions = {
                    IconButton(onClick = { viewModel.onIntent(NodeDetailsIntent.Disconnect) }) {
                        Icon(Icons.Default.PowerSettingsNew, contentDescription = null, tint = pnColors.error)
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) }
    ) { paddingValues ->
        Box(Modifier.fillMaxSize().padding(paddingValues.sanitizedPaddingValues()), contentAlignment = Alignment.TopStart) {
            // Branch order sets precedence: loading wins over an error, and an error wins over
            // loaded data. When no branch applies, the area stays blank.
            when {
                state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // This full-screen indicator covers only the initial load. Progress of a
                    // disconnect is shown on the button instead, through isActionLoading.
                    PNLoadingIndicator(style = LoadingStyle.PulseGlow)
                }
                state.error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // The fallback keeps the argument a non-null String, because the delegated
                    // state is read again here and cannot be smart-cast.
                    Text(text = state.error ?: stringResource(R.string.admin_common_unknown_error), color = pnColors.error)
                }
                state.node != null -> {
                    // let hands a non-null node to the content, because the earlier null check
                    // does not carry over to a fresh read of the delegated state.
                    state.node?.let { node: AdminNode ->
                        NodeDetailsContent(
                            node = node, 
                            isActionLoading = state.isActionLoading,
                            onDisconnect = { viewModel.onIntent(NodeDetailsIntent.Disconnect) }
                        )
                    }
                }
            }
        }
    }
}

// Lays out the node details: the header, the info and resource blocks, the statistics,
// the qualification and accrual sections, and the disconnect action for online nodes.
@Composable
private fun NodeDetailsContent(
    node: AdminNode,
    isActionLoading: Boolean,
    onDisconnect: () -> Unit
) {
    // Resolved once and reused for every missing field below. unknown covers absent device fields
    // and never covers absent timestamps.
    val unknown = stringResource(R.string.admin_common_unknown)
    val never = stringResource(R.string.admin_common_never)
    val strokes = LocalPNRedesignStrokes.current

    // Padding comes before verticalScroll, so the 16dp inset stays fixed while the content scrolls
    // inside it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // ── Node header ──
        NodeHeader(node = node)

        // ── Device info ──
        PNRedesignBlock(strokeBrush = strokes.accent) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each optional device field falls back to the shared unknown text, so every row
                // is always shown.
                InfoRow(stringResource(R.string.admin_node_device_name), node.deviceName ?: unknown)
                InfoRow(stringResource(R.string.admin_node_device_model), node.deviceModel ?: unknown)
                InfoRow(stringResource(R.string.admin_node_os_version), node.osVersion ?: unknown)
                InfoRow(stringResource(R.string.admin_node_app_version), node.appVersion ?: unknown)
                // Both location parts fall back independently, so a node with only a country code
                // still shows it next to the unknown city.
                InfoRow(
                    stringResource(R.string.admin_node_location),
                    stringResource(
                        R.string.admin_node_location_value,
                        node.city ?: unknown,
                        node.countryCode ?: unknown
                    )
                )
            }
        }

        // ── Resources ──
        PNRedesignBlock(strokeBrush = strokes.accent) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Used memory is total minus available. With 4096 MB total and 1024 MB available,
                // the row reads 3072 of 4096 and the bar fills to 0.75.
                ResourceBar(
                    label = stringResource(R.string.admin_node_ram),
                    used = node.totalRamMb - node.availableRamMb,
                    total = node.totalRamMb,
                    unit = "MB"
                )
                ResourceBar(
                    label = stringResource(R.string.admin_node_storage),
                    used = node.totalStorageMb - node.availableStorageMb,
                    total = node.totalStorageMb,
                    unit = "MB"
                )
                InfoRow(stringResource(R.string.admin_node_cpu_cores), node.cpuCores.toString())
                // The battery row appears only when a level is reported. isCharging is compared
                // with true, so a null charging flag shows the plain level.
                node.batteryLevel?.let { battery ->
                    InfoRow(
                        stringResource(R.string.admin_node_battery),
                        if (node.isCharging == true) stringResource(R.string.admin_node_battery_charging, battery)
                        else stringResource(R.string.admin_node_battery_value, battery)
                    )
                }
            }
        }

        // ── Stats ──
        PNRedesignBlock(strokeBrush = strokes.accent) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // reliabilityScore is a fraction scaled to a percent, while uptimePercent below is
                // already a percent. Locale.US keeps a dot as the decimal separator on every
                // device, so 0.9734 shows as 97.3%.
                StatRow(
                    stringResource(R.string.admin_node_reliability),
                    String.format(java.util.Locale.US, "%.1f%%", node.reliabilityScore * 100)
                )
                StatRow(
                    stringResource(R.string.admin_node_uptime),
                    String.format(java.util.Locale.US, "%.1f%%", node.uptimePercent)
                )
                StatRow(
                    stringResource(R.string.admin_node_avg_response),
                    stringResource(R.string.admin_node_avg_response_value, node.averageResponseTimeMs)
                )
                StatRow(stringResource(R.string.admin_node_tasks_completed), node.tasksCompleted.toString())
                StatRow(stringResource(R.string.admin_node_tasks_failed), node.tasksFailed.toString())
                StatRow(
                    stringResource(R.string.admin_node_total_earned),
                    stringResource(R.string.admin_node_total_earned_value, node.totalEarnedCredits)
                )
            }
        }

        // ── Timestamps ──
        PNRedesignBlock(strokeBrush = strokes.accent) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // createdAt is required and always formatted. The two later timestamps may be
                // null, and then they show the shared never text.
                InfoRow(stringResource(R.string.admin_node_created), formatTimestamp(node.createdAt.toEpochMilli()))
                InfoRow(
                    stringResource(R.string.admin_node_last_heartbeat),
                    node.lastHeartbeatAt?.toEpochMilli()?.let { formatTimestamp(it) } ?: never
                )
                InfoRow(
                    stringResource(R.string.admin_node_last_task),
                    node.lastTaskCompletedAt?.toEpochMilli()?.let { formatTimestamp(it) } ?: never
                )
            }
        }

        // ── Qualification ──
        node.qualification?.let { qual ->
            PNRedesignBlock(strokeBrush = strokes.accent) {
                // The whole qualification block is left out when the node has no qualification
                // data.
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        stringResource(R.string.admin_node_qualification_title),
                        style = PNRedesignTypography.blockName
                    )
                    Spacer(Modifier.height(4.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(R.string.admin_node_qual_status),
                            color = LocalPNRedesignColors.current.textNote,
                            style = PNRedesignTypography.infoNote
                        )
                        // replaceFirstChar capitalises only the first character, so a raw value
                        // such as supply_eligible appears as Supply_eligible. The color comes from
                        // qualStatusColor.
                        Text(
                            qual.status.replaceFirstChar { it.uppercase() },
                            color = qualStatusColor(qual.status),
                            style = PNRedesignTypography.infoNote.copy(fontWeight = FontWeight.Bold)
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(R.string.admin_node_qual_level),
                            color = LocalPNRedesignColors.current.textNote,
                            style = PNRedesignTypography.infoNote
                        )
                        Text(qual.qualificationLevel.toString(), style = PNRedesignTypography.infoNote)
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(R.string.admin_node_qual_reliability),
                            color = LocalPNRedesignColors.current.textNote,
                            style = PNRedesignTypography.infoNote
                        )
                        // This score is truncated with toInt rather than rounded to one decimal as
                        // in the stats block, so 0.876 shows as 87%.
                        Text(
                            "${(qual.reliabilityScore * 100).toInt()}%",
                            style = PNRedesignTypography.infoNote
                        )
                    }
                    // The fraud risk row appears only for a positive score, and then in the error
                    // color. A zero or negative score hides it.
                    if (qual.fraudRiskScore > 0) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                stringResource(R.string.admin_node_qual_fraud_risk),
                                color = LocalPNRedesignColors.current.textNote,
                                style = PNRedesignTypography.infoNote
                            )
                            Text(
                                "${(qual.fraudRiskScore * 100).toInt()}%",
                                color = LocalPNRedesignColors.current.error,
                                style = PNRedesignTypography.infoNote.copy(fontWeight = FontWeight.Bold)
                            )
                        }
                    }
                    // Blank compliance text, including whitespace only, hides the row.
                    if (qual.complianceStatus.isNotBlank()) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                stringResource(R.string.admin_node_qual_compliance),
                                color = LocalPNRedesignColors.current.textNote,
                                style = PNRedesignTypography.infoNote
                            )
                            Text(
                                qual.complianceStatus.replaceFirstChar { it.uppercase() },
                                style = PNRedesignTypography.infoNote
                            )
                        }
                    }
                }
            }
        }

        // ── Accrual summary ──
        node.accrualSummary?.let { accrual ->
            PNRedesignBlock(strokeBrush = strokes.accent) {
                // The accrual block is left out when accrualSummary is null. Both amounts go
                // through the same format resource, and only the total is highlighted in gold.
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        stringResource(R.string.admin_node_accrual_title),
                        style = PNRedesignTypography.blockName
                    )
                    Spacer(Modifier.height(4.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(R.string.admin_node_accrual_total_earned),
                            color = LocalPNRedesignColors.current.textNote,
                            style = PNRedesignTypography.infoNote
                        )
                        Text(
                            text = stringResource(R.string.admin_node_accrual_pnode_value, accrual.totalEarned),
                            color = LocalPNRedesignColors.current.xpGold,
                            style = PNRedesignTypography.infoNote.copy(fontWeight = FontWeight.Bold)
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(R.string.admin_node_accrual_pending_payout),
                            color = LocalPNRedesignColors.current.textNote,
                            style = PNRedesignTypography.infoNote
                        )
                        Text(
                            text = stringResource(R.string.admin_node_accrual_pnode_value, accrual.pendingPayout),
                            style = PNRedesignTypography.infoNote
                        )
                    }
                }
            }
        }

        // ── Actions ──
        if (node.status == "online") {
            // This in-page button appears only when status equals online exactly. The comparison
            // is case-sensitive, unlike getStatusColor, which lowercases first. The button shows
            // its loading display while isActionLoading is true.
            PNRedesignBlock(strokeBrush = strokes.accent) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    PNRedesignButton(
                        text = stringResource(R.string.admin_node_disconnect),
                        onClick = onDisconnect,
                        isLoading = isActionLoading
                    )
                }
            }
        }

        // Adds trailing room after the last block, on top of the 16dp arrangement gap and the
        // column padding.
        Spacer(Modifier.height(16.dp))
    }
}

// Header of a node: its status icon, its device name and identifiers, and the status badge.
@Composable
private fun NodeHeader(node: AdminNode) {
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The circle background and the icon tint both use the status color, the background at 16%
        // alpha. The icon shows a cloud only for the exact value online, and a crossed-out cloud
        // for anything else.
        Box(modifier = Modifier
            .size(72.dp)
            .clip(CircleShape)
            .background(getStatusColor(node.status).copy(alpha = 0.16f)), contentAlignment = Alignment.Center) {
            // The raw status string serves as the icon's content description.
            val statusDescription = node.status
            val statusColor = getStatusColor(node.status)
            Icon(
                imageVector = if (node.status == "online") Icons.Default.Cloud else Icons.Default.CloudOff,
                statusDescription,
                modifier = Modifier.size(36.dp),
                tint = statusColor,
            )
        }
        // weight(1f) lets the text column take the remaining width, which pushes the status badge
        // to the end of the row.
        Column(
            modifier = Modifier.weight(1f).padding(start = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title falls back from device name to device model, then to the unknown-device
            // text.
            Text(
                node.deviceName ?: node.deviceModel ?: stringResource(R.string.admin_node_unknown_device),
                style = PNRedesignTypography.blockName
            )
            Text(
                stringResource(R.string.admin_node_id, node.id),
                color = colors.textNote,
                style = PNRedesignTypography.hint
            )
            Text(
                stringResource(R.string.admin_node_user, node.userId),
                color = colors.textNote,
                style = PNRedesignTypography.hint
            )
        }
        StatusBadge(node.status)
    }
}

// A small rounded label that shows a status in a tinted circle, first letter capitalized.
@Composable
private fun StatusBadge(status: String) {
    // Clipping to CircleShape before background and padding makes the tinted fill a pill around
    // the padded text.
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(getStatusColor(status).copy(alpha = 0.16f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart,

    ) {
        Text(
            text = status.replaceFirstChar { it.uppercase() },
            color = getStatusColor(status),
            style = PNRedesignTypography.hint
        )
    }
}

// Draws a labelled resource usage line ("used / total unit") with a linear
// progress bar; an empty total shows no progress.
@Composable
private fun ResourceBar(label: String, used: Int, total: Int, unit: String) {
    val c = LocalPNRedesignColors.current
    Column {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text(label, style = PNRedesignTypography.infoNote, color = c.textNote)
            // The value is printed in a monospace font through a format resource that takes used,
            // total and unit in that order.
            Text(stringResource(R.string.admin_node_resource_value, used, total, unit), style = PNRedesignTypography.hint.copy(fontFamily = PNFonts.mono), color = c.primaryCyan)
        }
        Spacer(Modifier.height(4.dp))
        // Progress is the used share of the total. A zero or negative total gives 0 instead of
        // dividing by zero.
        LinearProgressIndicator(
            progress = { if (total > 0) used.toFloat() / total else 0f },
            modifier = Modifier.fillMaxWidth().height(6.dp).clip(CircleShape),
            color = c.primaryCyan,
            trackColor = c.blockFill,
        )
    }
}

/**
 * Generic label and value row: the label sits on the left in the note color, the value on the
 * right in the default text color.
 */
@Composable
private fun InfoRow(label: String, value: String) {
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
        Text(
            text = value,
            style = PNRedesignTypography.infoNote
        )
    }
}

/**
 * Same layout as InfoRow, but the value is bold, monospace and cyan, for the numeric statistics.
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
        Text(
            text = value,
            style = PNRedesignTypography.infoNote.copy(fontFamily = PNFonts.mono, fontWeight = FontWeight.Bold),
            color = colors.primaryCyan
        )
    }
}

@Composable
private fun getStatusColor(status: String): androidx.compose.ui.graphics.Color {
    val colors = LocalPNRedesignColors.current
    return when (status.lowercase()) {
        "online" -> colors.success
        "offline" -> colors.error
        "busy" -> colors.warning
        "maintenance" -> colors.primaryCyan
        else -> colors.textNote
    }
}

/**
 * Maps qualification statuses to theme colors after lowercasing. supply_eligible and qualified
 * share cyan, pending gets the warning color, and rejected, suspended and revoked share the error
 * color. Anything else gets the note color.
 */
@Composable
private fun qualStatusColor(status: String): androidx.compose.ui.graphics.Color {
    val colors = LocalPNRedesignColors.current
    return when (status.lowercase()) {
        "supply_eligible" -> colors.primaryCyan
        "qualified"       -> colors.primaryCyan
        "pending"         -> colors.warning
        "rejected"        -> colors.error
        "suspended"       -> colors.error
        "revoked"         -> colors.error
        else              -> colors.textNote
    }
}

/**
 * Creates a new SimpleDateFormat on each call, so no formatter instance is shared. The pattern
 * gives a two-digit day, a short month name, a four-digit year and 24-hour time. The month name
 * follows the device locale and the time follows the device's default time zone.
 */
private fun formatTimestamp(timestamp: Long): String {
    val sdf = java.text.SimpleDateFormat("dd MMM yyyy, HH:mm", java.util.Locale.getDefault())
    return sdf.format(java.util.Date(timestamp))
}
