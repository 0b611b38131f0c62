package com.raldenor.feature.networkprovider

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.connectivity.model.NetworkConnectionType
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticColors
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.marketplace.AssignmentResponse
import com.raldenor.core.network.model.marketplace.ProviderActiveServerResponse
import java.util.Locale

/** Hosting assignments of this provider: loading, error with retry, empty hint or the list. */
@Composable
internal fun AssignmentsSection(
    assignments: List<AssignmentResponse>,
    isLoading: Boolean,
    error: String?,
    onRetry: () -> Unit,
) {
    val sem = PNSemanticTheme.colors
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.provider_assignments_title)) {
        Column(
            modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        ) {
            when {
                isLoading -> PNLoadingIndicator()
                error != null -> {
                    Text(text = error, style = PNRedesignTypography.hint, color = sem.error)
                    TextButton(onClick = onRetry) { Text(stringResource(R.string.action_retry)) }
                }
                assignments.isEmpty() -> {
                    Text(text = stringResource(R.string.provider_no_assignments), style = PNRedesignTypography.infoNote, color = sem.textPrimary)
                    Text(text = stringResource(R.string.provider_no_assignments_hint), style = PNRedesignTypography.hint, color = sem.textMuted)
                }
                else -> assignments.forEach { assignment ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = assignment.planName ?: assignment.orderId,
                                style = PNRedesignTypography.infoNote,
                                color = sem.textPrimary,
                            )
                            Text(text = assignment.status, style = PNRedesignTypography.label, color = sem.textMuted)
                        }
                        Text(
                            text = String.format(Locale.US, "%.2f", assignment.monthlyValue),
                            style = PNRedesignTypography.hint,
                            color = sem.success,
                        )
                    }
                }
            }
        }
    }
}

/** Collapsible card with the connection details (carrier, Wi-Fi, IPs, metered/roaming). */
@Composable
internal fun ExpandableNetworkInfoCard(
    isExpanded: Boolean,
    onToggleExpand: () -> Unit,
    onRefresh: () -> Unit,
    isRefreshing: Boolean,
    carrierName: String,
    connectionType: NetworkConnectionType,
    wifiSsid: String?,
    wifiBand: String,
    internalIp: String,
    externalIp: String,
    isMetered: Boolean,
    isRoaming: Boolean,
) {
    val sem = PNSemanticTheme.colors
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(PNRedesignSpacing.gapSmall)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onToggleExpand),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.network_info),
                    style = PNRedesignTypography.blockName,
                    color = sem.textPrimary,
                    modifier = Modifier.weight(1f),
                )
                if (isRefreshing) {
                    PNLoadingIndicator()
                } else {
                    IconButton(onClick = onRefresh) {
                        Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.provider_refresh_network))
                    }
                }
                Icon(if (isExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore, contentDescription = null)
            }
            AnimatedVisibility(visible = isExpanded) {
                Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapTiny)) {
                    InfoLine(stringResource(R.string.network_type), connectionType.name)
                    if (carrierName.isNotBlank()) InfoLine(stringResource(R.string.network_carrier), carrierName)
                    wifiSsid?.let { InfoLine(stringResource(R.string.network_wifi_ssid), it) }
                    if (wifiBand.isNotBlank()) InfoLine(stringResource(R.string.network_wifi_band), wifiBand)
                    if (internalIp.isNotBlank()) InfoLine(stringResource(R.string.network_internal_ip), internalIp)
                    if (externalIp.isNotBlank()) InfoLine(stringResource(R.string.network_external_ip), externalIp)
                    if (isMetered) InfoLine(stringResource(R.string.network_metered), "✓", sem.warning)
                    if (isRoaming) InfoLine(stringResource(R.string.network_roaming), "✓", sem.warning)
                }
            }
        }
    }
}

@Composable
private fun InfoLine(label: String, value: String, valueColor: Color = PNSemanticTheme.colors.textPrimary) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = label, style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textMuted)
        Text(text = value, style = PNRedesignTypography.hint, color = valueColor)
    }
}

/** Block with a tappable title row that shows or hides its content; starts collapsed. */
@Composable
internal fun PNExpandableSection(
    title: String,
    icon: ImageVector,
    content: @Composable ColumnScope.() -> Unit,
) {
    var expanded by rememberSaveable { mutableStateOf(false) }
    val sem = PNSemanticTheme.colors
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = !expanded }
                .padding(PNRedesignSpacing.gapSmall),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        ) {
            Icon(icon, contentDescription = null, tint = sem.accent)
            Text(text = title, style = PNRedesignTypography.blockName, color = sem.textPrimary, modifier = Modifier.weight(1f))
            Icon(if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore, contentDescription = null)
        }
        AnimatedVisibility(visible = expanded) {
            Column(modifier = Modifier.padding(PNRedesignSpacing.gapSmall), content = content)
        }
    }
}

/** One hosted server: name, mode and a status pill. */
@Composable
internal fun ActiveServerRow(server: ProviderActiveServerResponse) {
    val sem = PNSemanticTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = server.displayName, style = PNRedesignTypography.hint, color = sem.textPrimary)
            Text(text = server.serverMode, style = PNRedesignTypography.label, color = sem.textMuted)
        }
        PNStatusPill(
            text = server.status.uppercase(),
            color = when (server.status) {
                "online", "running" -> sem.success
                "offline", "error" -> sem.error
                else -> sem.warning
            },
        )
    }
}

/** Orders, active assignments and rating of the listed server. */
@Composable
internal fun AnimatedVisibilityScope.ProviderMyServerCardAnimatedContent(
    semantic: PNSemanticColors,
    totalOrders: Int,
    activeAssignments: Int,
    totalReviews: Int,
    averageRating: Double,
    redesignColors: PNRedesignColorScheme,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(semantic.surfaceHover.copy(alpha = 0.65f))
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
    ) {
        ServerStat(totalOrders.toString(), stringResource(R.string.provider_orders_completed), redesignColors.primaryCyan)
        ServerStat(activeAssignments.toString(), stringResource(R.string.provider_active_assignments), redesignColors.primaryCyan)
        ServerStat(
            if (totalReviews > 0) String.format(Locale.US, "%.1f", averageRating) else "—",
            stringResource(R.string.provider_insights_reviews),
            if (averageRating >= 4.5) semantic.success else semantic.textPrimary,
        )
    }
}

@Composable
private fun ServerStat(value: String, label: String, color: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = value, style = PNRedesignTypography.blockName, color = color)
        Text(text = label, style = PNRedesignTypography.label, color = PNSemanticTheme.colors.textMuted)
    }
}

/** Bandwidth cap for the node, 10–100 %; reported when the slider is released. */
@Composable
internal fun NodeBandwidthSlider(
    maxBandwidthPercent: Int,
    onBandwidthChange: (Int) -> Unit,
) {
    var value by remember(maxBandwidthPercent) { mutableFloatStateOf(maxBandwidthPercent.toFloat()) }
    val onChange by rememberUpdatedState(onBandwidthChange)
    Column {
        Text(
            text = stringResource(R.string.network_max_bandwidth, value.toInt()),
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textPrimary,
        )
        Slider(
            value = value,
            onValueChange = { value = it },
            valueRange = 10f..100f,
            onValueChangeFinished = { onChange(value.toInt()) },
        )
    }
}

/** Small rounded label in the given colour. */
@Composable
internal fun PNStatusPill(text: String, color: Color) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.15f))
            .padding(horizontal = 10.dp, vertical = 4.dp),
    ) {
        Text(text = text, style = PNRedesignTypography.label, color = color)
    }
}

/** Average rating with a star and the number of reviews. */
@Composable
internal fun RatingSummary(averageRating: Double, totalReviews: Int) {
    val sem = PNSemanticTheme.colors
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Icon(Icons.Default.Star, contentDescription = null, tint = sem.warning, modifier = Modifier.size(18.dp))
        Text(
            text = if (totalReviews > 0) String.format(Locale.US, "%.1f", averageRating) else "—",
            style = PNRedesignTypography.blockName,
            color = sem.textPrimary,
        )
        Text(text = "($totalReviews)", style = PNRedesignTypography.hint, color = sem.textMuted)
    }
}

/** Withdraw screen: the balance block. */
@Composable
internal fun AvailableBalanceBlock(viewModel: ProviderWithdrawViewModel, state: ProviderWithdrawState) {
    val stateDelegate = rememberUpdatedState(state)
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(PNRedesignSpacing.gapSmall)) {
            ProviderWithdrawBalanceContent(viewModel, stateDelegate)
        }
    }
}

/** Withdraw screen: amount, address, fee preview and submit. */
@Composable
internal fun WithdrawFormBlock(viewModel: ProviderWithdrawViewModel, state: ProviderWithdrawState, closedTestingMessage: String) {
    val stateDelegate = rememberUpdatedState(state)
    val content = remember(viewModel, closedTestingMessage) {
        ProviderWithdrawColumnContent(viewModel, stateDelegate, closedTestingMessage)
    }
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(PNRedesignSpacing.gapSmall)) {
            with(content) { Content() }
        }
    }
}

/** Withdraw screen: past withdrawals, newest first as loaded. */
@Composable
internal fun WithdrawalHistoryBlock(state: ProviderWithdrawState) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.provider_withdraw_history_section)) {
        Column(modifier = Modifier.padding(PNRedesignSpacing.gapSmall)) {
            state.history.forEach { WithdrawalHistoryItem(it) }
        }
    }
}
