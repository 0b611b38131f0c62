package com.raldenor.feature.admin.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.domain.server.model.AdminNode
import com.raldenor.feature.admin.R

// Lays out the node details: the header, the info and resource blocks, the statistics,
// the qualification and accrual sections, and the disconnect action for online nodes.
@Composable
private fun NodeDetailsContent(
    node: AdminNode,
    isActionLoading: Boolean,
    onDisconnect: () -> Unit
) {
    // These texts are resolved once and reused for every missing field in the blocks below.
    val unknown = stringResource(R.string.admin_common_unknown)
    val never = stringResource(R.string.admin_common_never)
    val strokes = LocalPNRedesignStrokes.current

    // Padding is applied before verticalScroll, so the 16.dp inset stays fixed around the
    // scrolling content instead of scrolling with it.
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
        PNRedesignBlock(accentTreatment = strokes.accent) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                InfoRow(stringResource(R.string.admin_node_device_name), node.deviceName ?: unknown)
                InfoRow(stringResource(R.string.admin_node_device_model), node.deviceModel ?: unknown)
                InfoRow(stringResource(R.string.admin_node_os_version), node.osVersion ?: unknown)
                InfoRow(stringResource(R.string.admin_node_app_version), node.appVersion ?: unknown)
                // City and country fall back to the unknown text independently, so one missing
                // part still shows the other.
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
        PNRedesignBlock(accentTreatment = strokes.accent) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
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
                // The battery row is omitted entirely when the level is null. isCharging is
                // compared with true, so a null charging flag is shown as not charging.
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
        PNRedesignBlock(accentTreatment = strokes.accent) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                StatRow(
                    stringResource(R.string.admin_node_reliability),
                    String.format(java.util.Locale.US, "%.1f%%", node.reliabilityScore * 100)
                )
                // uptimePercent is already a percent and is not scaled, e.g. 97.0 gives "97.0%".
                // Multiplying it by 100 like the reliability row would be wrong.
                StatRow(
                    stringResource(R.string.admin_node_uptime),
                    String.format(java.util.Locale.US, "%.1f%%", node.uptimePercent)
                )
                StatRow(
                    stringResource(R.string.admin_node_avg_response),
                    stringResource(R.string.admin_node_avg_response_value, node.averageResponseTimeMs)
                )
                // Counts are shown with plain toString(), without locale digit grouping.
                StatRow(stringResource(R.string.admin_node_tasks_completed), node.tasksCompleted.toString())
                StatRow(stringResource(R.string.admin_node_tasks_failed), node.tasksFailed.toString())
                StatRow(
                    stringResource(R.string.admin_node_total_earned),
                    stringResource(R.string.admin_node_total_earned_value, node.totalEarnedCredits)
                )
            }
        }

        // ── Timestamps ──
        PNRedesignBlock(accentTreatment = strokes.accent) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                InfoRow(stringResource(R.string.admin_node_created), formatTimestamp(node.createdAt.toEpochMilli()))
                // A missing heartbeat shows the "never" text rather than a timestamp. The same
                // fallback applies to the last completed task below.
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
            PNRedesignBlock(accentTreatment = strokes.accent) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        stringResource(R.string.admin_node_qualification_title),
                        style = PNRedesignTypography.blockName
                    )
                    // This spacer adds to the 8.dp spacedBy gap, so the title sits farther from
                    // the first row than the rows sit from each other.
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
                        // Only the first character is uppercased, e.g. "pending" becomes
                        // "Pending", and an empty status stays empty. The colour is picked from
                        // the raw status, so capitalisation here does not affect it.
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
                        // toInt() truncates rather than rounds, so 0.876 shows as "87%". This
                        // differs from the one-decimal reliability figure in the stats block
                        // above.
                        Text(
                            "${(qual.reliabilityScore * 100).toInt()}%",
                            style = PNRedesignTypography.infoNote
                        )
                    }
                    // The fraud risk row appears only for a score above zero. Zero or a negative
                    // score hides it, and a shown value is truncated like reliability, e.g. 0.129
                    // gives "12%".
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
                    // A blank compliance status hides the whole row instead of showing an empty
                    // value.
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
            PNRedesignBlock(accentTreatment = strokes.accent) {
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
                        // Total earned and pending payout share one format string, so both amounts
                        // always read in the same unit.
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
            // The disconnect action appears only when status equals "online" exactly. The
            // comparison is case-sensitive, so any other spelling hides the button.
            PNRedesignBlock(accentTreatment = strokes.accent) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    PNRedesignButton(
                        text = stringResource(R.string.admin_node_disconnect),
                        onClick = onDisconnect,
                        isLoading = isActionLoading
                    )
                }
            }
        }

        // This spacer adds room below the last block when scrolled to the end. The spacedBy gap
        // still applies before it, so the bottom gets gap plus spacer plus padding.
        Spacer(Modifier.height(16.dp))
    }
}
