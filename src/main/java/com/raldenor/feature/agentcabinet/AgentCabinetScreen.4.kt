package com.raldenor.feature.agentcabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.marketplace.model.ServerStatus

@Composable
private fun AgentDashboardTab(
    t: Palette,
    state: AgentCabinetState,
    onIntent: (AgentCabinetIntent) -> Unit,
) {
    // Servers that are neither running nor migrating count as pending tasks.
    val activeTasks = state.servers.count {
        it.status != ServerStatus.RUNNING && it.status != ServerStatus.MIGRATING
    }
    val access = state.accessInfo
    // Only the exact string "active" counts as active access; any other value, including a
    // different case, is treated as inactive.
    val hasActiveAccess = access.status == "active"
    val semantic = PNSemanticTheme.colors

    // Blocks stack in a fixed order: identity and metrics, then access status and balance, then
    // purchase plans.
    Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium)) {
        PNRedesignBlock(Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                ) {
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(RoundedCornerShape(PNRedesignRadius.small))
                            .background(Brush.linearGradient(listOf(t.accent, t.accentLight))),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.SmartToy,
                            contentDescription = stringResource(R.string.cd_agent_icon),
                            modifier = Modifier.size(24.dp),
                            tint = t.bg,
                        )
                    }
                    Column(verticalArrangement = Arrangement.Top) {
                        Text(
                            text = stringResource(R.string.agent_tab_dashboard),
                            color = t.text,
                            style = PNRedesignTypography.blockName,
                        )
                        Text(
                            text = stringResource(R.string.agent_aaas_label),
                            color = t.textMuted,
                            style = PNRedesignTypography.hint,
                        )
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Equal weights split each row into two same-width cards.
                    AgentMetricCard(
                        modifier = Modifier.weight(1f),
                        t = t,
                        label = stringResource(R.string.agent_dashboard_servers),
                        value = "${state.servers.size}",
                    )
                    AgentMetricCard(
                        modifier = Modifier.weight(1f),
                        t = t,
                        label = stringResource(R.string.agent_dashboard_orders),
                        value = "${state.orders.size}",
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
                    verticalAlignment = Alignment.Top,
                ) {
                    AgentMetricCard(
                        modifier = Modifier.weight(1f),
                        t = t,
                        label = stringResource(R.string.agent_dashboard_reviews),
                        value = "${state.reviews.size}",
                    )
                    AgentMetricCard(
                        modifier = Modifier.weight(1f),
                        t = t,
                        label = stringResource(R.string.agent_dashboard_tasks),
                        value = "$activeTasks",
                        valueColor = if (activeTasks > 0) semantic.warning else t.accent,
                    )
                }
            }
        }

        PNRedesignBlock(Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = if (hasActiveAccess) {
                            stringResource(R.string.agent_status_active)
                        } else {
                            stringResource(R.string.agent_status_inactive)
                        },
                        color = if (hasActiveAccess) semantic.success else t.textMuted,
                        style = PNRedesignTypography.blockName,
                    )
                    // The expiry date is shown only when one is known. SpaceBetween then pins it
                    // to the right of the status text.
                    if (access.expiresAt != null) {
                        Text(
                            text = stringResource(R.string.agent_expires_at, access.expiresAt),
                            color = t.textSecondary,
                            style = PNRedesignTypography.hint,
                        )
                    }
                }

                // The quota bar appears only with active access and a positive session limit. A
                // limit of zero or below hides it and keeps the division below from running.
                if (hasActiveAccess && access.sessionsLimit > 0) {
                    // Float division, so a zero limit would give NaN or Infinity; the guard above
                    // only lets positive limits reach here. coerceIn clamps overuse and negative
                    // counts, so 12 of 10 shows a full bar (1.0) rather than 1.2.
                    val progress = (access.sessionsUsed.toFloat() / access.sessionsLimit).coerceIn(0f, 1f)
                    Text(
                        text = "${access.sessionsUsed} / ${access.sessionsLimit} сессий",
                        color = t.textSecondary,
                        style = PNRedesignTypography.infoNote,
                    )
                    // The bar turns to the error colour from 90% usage on, e.g. 9 of 10 sessions
                    // (0.9) and above.
                    LinearProgressIndicator(
                        progress = { progress },
                        modifier = Modifier.fillMaxWidth(),
                        color = if (progress >= 0.9f) semantic.error else t.accent,
                        trackColor = t.bgAccent,
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.agent_pnode_balance),
                        color = t.textSecondary,
                        style = PNRedesignTypography.infoNote,
                    )
                    Text(
                        text = "${state.pnodeBalance} PNODE",
                        color = t.accent,
                        style = PNRedesignTypography.number,
                    )
                }

                // The rate line is hidden when the rate is zero or negative.
                if (access.pnodeRate > 0) {
                    Text(
                        text = stringResource(R.string.agent_current_rate, access.pnodeRate),
                        color = t.textMuted,
                        style = PNRedesignTypography.hint,
                    )
                }

                // A purchase error stays under the balance for as long as the state holds it.
                state.purchaseError?.let { err ->
                    Text(text = err, color = semantic.error, style = PNRedesignTypography.hint)
                }
            }
        }

        // Plans are offered only while access is inactive. An empty plan list hides the section
        // title as well, so no heading appears without cards.
        if (!hasActiveAccess && access.availablePlans.isNotEmpty()) {
            Text(
                text = stringResource(R.string.agent_purchase_access_title),
                color = t.text,
                style = PNRedesignTypography.sectionTitle,
            )
            // Every card shares the same isPurchasing flag, so one purchase in flight affects all
            // plans at once. The intent carries the plan's cost, sessions and duration along with
            // its id.
            access.availablePlans.forEach { plan ->
                AgentAccessPlanCard(
                    t = t,
                    plan = plan,
                    isPurchasing = state.isPurchasing,
                    onPurchase = {
                        onIntent(
                            AgentCabinetIntent.PurchaseAccess(
                                planId = plan.id,
                                pnodeCost = plan.pnodeCost,
                                sessionsIncluded = plan.sessionsIncluded,
                                durationDays = plan.durationDays,
                            ),
                        )
                    },
                )
            }
        }
    }
}
