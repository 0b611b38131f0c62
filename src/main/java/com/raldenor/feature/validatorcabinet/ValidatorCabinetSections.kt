package com.raldenor.feature.validatorcabinet

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.window.Dialog
import com.raldenor.core.designsystem.component.PNRoleBarItem
import com.raldenor.core.designsystem.component.redesign.PNBreadcrumbsBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.network.model.validator.DistributedLedgerProfileResponse
import com.raldenor.core.network.model.validator.DistributedLedgerRewardSummaryResponse
import com.raldenor.core.network.model.validator.DistributedLedgerStatusResponse
import com.raldenor.core.network.model.validator.ValidatorBlockchainResponse
import com.raldenor.core.network.model.validator.ValidatorNodeResponse
import com.raldenor.domain.marketplace.model.Transaction
import java.math.BigDecimal
import java.math.RoundingMode
import com.raldenor.core.common.R as CommonR

// Sections of the validator cabinet: role row, tab chips, the six tab bodies and the two dialogs.

private fun BigDecimal.usd(): String = "$" + setScale(2, RoundingMode.HALF_UP).toPlainString()

@Composable
private fun StatRow(palette: Palette, label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = palette.textSecondary, style = PNRedesignTypography.hint)
        Text(value, color = palette.text, fontWeight = FontWeight.SemiBold, style = PNRedesignTypography.hint)
    }
}

@Composable
internal fun RoleRow(
    palette: Palette,
    onCustomer: () -> Unit,
    onProvider: () -> Unit,
    onInvest: () -> Unit,
    onAds: () -> Unit,
    onPartner: () -> Unit,
) {
    PNBreadcrumbsBar(
        items = listOf(
            PNRoleBarItem("validator", Icons.Default.VerifiedUser, stringResource(CommonR.string.role_label_validator), selected = true, onClick = {}),
            PNRoleBarItem("customer", Icons.Default.ShoppingCart, stringResource(CommonR.string.role_label_customer), onClick = onCustomer),
            PNRoleBarItem("provider", Icons.Default.Groups, stringResource(CommonR.string.role_label_provider), onClick = onProvider),
            PNRoleBarItem("investor", Icons.Default.AccountBalanceWallet, stringResource(CommonR.string.role_label_investor), onClick = onInvest),
            PNRoleBarItem("advertiser", Icons.Default.Campaign, stringResource(CommonR.string.role_label_advertiser), onClick = onAds),
            PNRoleBarItem("agent", Icons.Default.SmartToy, stringResource(CommonR.string.role_label_agent), onClick = onPartner),
        ),
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
internal fun Tabs(palette: Palette, activeTab: ValidatorCabinetTab, onTabChange: (ValidatorCabinetTab) -> Unit) {
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
        ValidatorCabinetTab.entries.forEach { tab ->
            PNRedesignChip(
                text = stringResource(
                    when (tab) {
                        ValidatorCabinetTab.OVERVIEW -> R.string.validator_tab_overview
                        ValidatorCabinetTab.TRANSACTIONS -> R.string.validator_tab_transactions
                        ValidatorCabinetTab.STORAGE -> R.string.validator_tab_storage
                        ValidatorCabinetTab.EARNINGS -> R.string.validator_tab_earnings
                        ValidatorCabinetTab.NETWORK -> R.string.validator_tab_network
                        ValidatorCabinetTab.HOW_IT_WORKS -> R.string.validator_tab_how_it_works
                    },
                ),
                selected = tab == activeTab,
                onClick = { onTabChange(tab) },
            )
        }
    }
}

@Composable
internal fun Overview(
    palette: Palette,
    availableBalanceUsd: BigDecimal,
    pendingBalanceUsd: BigDecimal,
    todayEarnedUsd: BigDecimal,
    weekEarnedUsd: BigDecimal,
    totalServers: Int,
    activeServers: Int,
    onShowEarnings: () -> Unit,
) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.validator_tab_overview)) {
        StatRow(palette, stringResource(R.string.validator_balance), availableBalanceUsd.usd())
        StatRow(palette, stringResource(R.string.validator_pending), pendingBalanceUsd.usd())
        StatRow(palette, stringResource(R.string.validator_today), todayEarnedUsd.usd())
        StatRow(palette, stringResource(R.string.validator_week), weekEarnedUsd.usd())
        StatRow(palette, stringResource(R.string.validator_servers_online), "$activeServers / $totalServers")
        PNRedesignButton(text = stringResource(R.string.validator_details), onClick = onShowEarnings, variant = PNRedesignButtonVariant.Text, size = PNRedesignButtonSize.Sm)
    }
}

@Composable
internal fun Transactions(palette: Palette, transactions: List<Transaction>, onShowHowItWorks: () -> Unit) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.validator_transactions_title)) {
        if (transactions.isEmpty()) {
            Text(stringResource(R.string.validator_no_transactions), color = palette.text, style = PNRedesignTypography.hint)
            Text(stringResource(R.string.validator_no_transactions_hint), color = palette.textMuted, style = PNRedesignTypography.hint)
            PNRedesignButton(text = stringResource(R.string.validator_how_to_earn), onClick = onShowHowItWorks, variant = PNRedesignButtonVariant.Text, size = PNRedesignButtonSize.Sm)
        }
        transactions.forEach { tx ->
            StatRow(palette, tx.description ?: tx.type.value, tx.amount.usd())
        }
    }
}

@Composable
internal fun Storage(palette: Palette, totalServers: Int, activeServers: Int, usedGb: Int, totalGb: Int) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.validator_storage_title)) {
        if (totalGb <= 0) {
            Text(stringResource(R.string.validator_no_storage_data), color = palette.textMuted, style = PNRedesignTypography.hint)
        } else {
            StatRow(palette, stringResource(R.string.validator_storage_used), "$usedGb GB")
            StatRow(palette, stringResource(R.string.validator_storage_free), "${(totalGb - usedGb).coerceAtLeast(0)} GB")
        }
        StatRow(palette, stringResource(R.string.validator_active_servers), "$activeServers / $totalServers")
    }
}

@Composable
internal fun Earnings(
    palette: Palette,
    availableBalanceUsd: BigDecimal,
    pendingBalanceUsd: BigDecimal,
    todayEarnedUsd: BigDecimal,
    weekEarnedUsd: BigDecimal,
    monthEarnedUsd: BigDecimal,
    onWithdraw: () -> Unit,
) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.validator_earnings_title)) {
        StatRow(palette, stringResource(R.string.validator_today_amount), todayEarnedUsd.usd())
        StatRow(palette, stringResource(R.string.validator_week_amount), weekEarnedUsd.usd())
        StatRow(palette, stringResource(R.string.validator_month_amount), monthEarnedUsd.usd())
        StatRow(palette, stringResource(R.string.validator_pending_amount), pendingBalanceUsd.usd())
        Text(stringResource(R.string.validator_available_amount, availableBalanceUsd.usd()), color = palette.text, style = PNRedesignTypography.infoNote)
        PNRedesignButton(text = stringResource(R.string.validator_withdraw), onClick = onWithdraw, size = PNRedesignButtonSize.Sm)
    }
}

/**
 * Provider stats, blockchain nodes (connect or disconnect per chain) and the distributed ledger
 * opt-ins with their status and reward streams.
 */
@Composable
internal fun Network(
    palette: Palette,
    totalServers: Int,
    activeServers: Int,
    totalNodes: Int,
    onlineNodes: Int,
    tasksCompleted: Int,
    tasksFailed: Int,
    uptimePercent: Double,
    reliabilityScore: Double,
    validatorBlockchains: List<ValidatorBlockchainResponse>,
    validatorNodes: List<ValidatorNodeResponse>,
    validatorNodesUnavailable: Boolean,
    distributedLedgerProfile: DistributedLedgerProfileResponse?,
    distributedLedgerStatus: DistributedLedgerStatusResponse?,
    distributedLedgerRewards: DistributedLedgerRewardSummaryResponse?,
    isDistributedLedgerLoading: Boolean,
    isDistributedLedgerUpdating: Boolean,
    distributedLedgerUnavailable: Boolean,
    distributedLedgerError: Boolean,
    onRefreshDistributedLedger: () -> Unit,
    onUpdateDistributedLedgerValidation: (Boolean) -> Unit,
    onUpdateDistributedLedgerStorage: (Boolean) -> Unit,
    onConnectNode: (String) -> Unit,
    onDisconnectNode: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall)) {
        PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.validator_network_title)) {
            StatRow(palette, stringResource(R.string.validator_servers_online), "$activeServers / $totalServers")
            StatRow(palette, stringResource(R.string.validator_network_nodes), "$onlineNodes / $totalNodes")
            StatRow(palette, stringResource(R.string.validator_tasks_stats), "$tasksCompleted / $tasksFailed")
            StatRow(palette, stringResource(R.string.validator_uptime_reliability), "${"%.1f".format(uptimePercent)}% · ${"%.2f".format(reliabilityScore)}")
        }
        PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.validator_cabinet_node_status)) {
            if (validatorNodesUnavailable) {
                Text(stringResource(R.string.validator_network_unavailable), color = palette.textMuted, style = PNRedesignTypography.hint)
            }
            validatorBlockchains.forEach { chain ->
                val node = validatorNodes.firstOrNull { it.blockchainId == chain.id }
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                    Column(Modifier.weight(1f)) {
                        Text("${chain.name} (${chain.symbol})", color = palette.text, style = PNRedesignTypography.infoNote)
                        Text(
                            node?.let { "${it.status} · ${it.blocksValidated} · ${it.rewardsPending} ${it.rewardSymbol}" } ?: chain.status,
                            color = palette.textMuted,
                            style = PNRedesignTypography.hint,
                        )
                    }
                    if (node == null) {
                        PNRedesignButton(text = "+", onClick = { onConnectNode(chain.id) }, size = PNRedesignButtonSize.Sm)
                    } else {
                        PNRedesignButton(text = "−", onClick = { onDisconnectNode(chain.id) }, variant = PNRedesignButtonVariant.Secondary, size = PNRedesignButtonSize.Sm)
                    }
                }
            }
        }
        PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.validator_distributed_ledger_title)) {
            Text(stringResource(R.string.validator_distributed_ledger_hint), color = palette.textMuted, style = PNRedesignTypography.hint)
            when {
                isDistributedLedgerLoading -> Text(stringResource(R.string.validator_distributed_loading), color = palette.textMuted, style = PNRedesignTypography.hint)
                distributedLedgerUnavailable -> Text(stringResource(R.string.validator_distributed_unavailable), color = palette.textMuted, style = PNRedesignTypography.hint)
            }
            if (distributedLedgerError) Text(stringResource(R.string.validator_distributed_update_error), color = palette.red, style = PNRedesignTypography.hint)
            if (isDistributedLedgerUpdating) Text(stringResource(R.string.validator_distributed_updating), color = palette.textMuted, style = PNRedesignTypography.hint)
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.validator_distributed_validation_opt_in), color = palette.text, style = PNRedesignTypography.hint)
                    Text(stringResource(R.string.validator_distributed_validation_hint), color = palette.textMuted, style = PNRedesignTypography.hint)
                }
                Switch(
                    checked = distributedLedgerProfile?.validationOptIn == true,
                    onCheckedChange = onUpdateDistributedLedgerValidation,
                    enabled = !isDistributedLedgerUpdating && !distributedLedgerUnavailable,
                )
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.validator_distributed_storage_opt_in), color = palette.text, style = PNRedesignTypography.hint)
                    Text(stringResource(R.string.validator_distributed_storage_hint), color = palette.textMuted, style = PNRedesignTypography.hint)
                }
                Switch(
                    checked = distributedLedgerProfile?.storageOptIn == true,
                    onCheckedChange = onUpdateDistributedLedgerStorage,
                    enabled = !isDistributedLedgerUpdating && !distributedLedgerUnavailable,
                )
            }
            distributedLedgerProfile?.let {
                StatRow(palette, stringResource(R.string.validator_distributed_node_status), it.status)
                StatRow(palette, stringResource(R.string.validator_distributed_quotas), "${it.storageQuotaBytes} B · ${it.validationQuota}")
            }
            distributedLedgerStatus?.let {
                StatRow(palette, stringResource(R.string.validator_distributed_runtime), "${it.mode} · ${it.activeNodes} · ${it.pendingItems}")
                Text(stringResource(R.string.validator_distributed_authority_boundary) + ": " + it.authorityBoundary, color = palette.textMuted, style = PNRedesignTypography.hint)
            }
            distributedLedgerRewards?.let { rewards ->
                rewards.streams.orEmpty().forEach { stream ->
                    Text(stringResource(R.string.validator_distributed_reward_stream) + ": " + stream.toString(), color = palette.textSecondary, style = PNRedesignTypography.hint)
                }
                Text(stringResource(R.string.validator_distributed_rewards_boundary) + ": " + rewards.fundingBoundary, color = palette.textMuted, style = PNRedesignTypography.hint)
            }
            PNRedesignButton(text = stringResource(R.string.validator_retry_label), onClick = onRefreshDistributedLedger, variant = PNRedesignButtonVariant.Text, size = PNRedesignButtonSize.Sm)
        }
    }
}

@Composable
internal fun HowItWorks(palette: Palette) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.validator_how_it_works_title)) {
        Text(stringResource(R.string.validator_metrics_description), color = palette.textSecondary, style = PNRedesignTypography.hint)
        Text(stringResource(R.string.validator_encryption_note), color = palette.textMuted, style = PNRedesignTypography.hint)
        Text(stringResource(R.string.validator_instant_payout), color = palette.textMuted, style = PNRedesignTypography.hint)
    }
}

@Composable
internal fun SettingsDialog(
    palette: Palette,
    storageLimitGb: Int,
    autoUpdateEnabled: Boolean,
    onStorageLimitChange: (Int) -> Unit,
    onAutoUpdateChange: (Boolean) -> Unit,
    onSave: () -> Unit,
    onDismiss: () -> Unit,
) {
    PNRedesignDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.validator_node_settings)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(stringResource(R.string.validator_auto_update), color = palette.text, style = PNRedesignTypography.hint)
                    Switch(checked = autoUpdateEnabled, onCheckedChange = onAutoUpdateChange)
                }
                Text("${stringResource(R.string.validator_storage_limit)}: $storageLimitGb GB", color = palette.text, style = PNRedesignTypography.hint)
                Slider(
                    value = storageLimitGb.toFloat(),
                    onValueChange = { onStorageLimitChange(it.toInt()) },
                    valueRange = 10f..500f,
                )
            }
        },
        confirmButton = {
            PNRedesignButton(text = stringResource(R.string.validator_save), onClick = onSave, size = PNRedesignButtonSize.Sm)
        },
    )
}

@Composable
internal fun WithdrawDialog(palette: Palette, pendingUsd: BigDecimal, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
            WithdrawDialogBlock(stringResource(R.string.validator_withdraw_amount, pendingUsd.usd()), palette, onDismiss)(this)
        }
    }
}
