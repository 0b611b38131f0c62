/*
 * Holds one immutable snapshot of the validator cabinet screen. It covers the theme and tab, the
 * settings and withdraw dialog flags, USD balances as BigDecimal, server, storage and provider
 * counters, recent transactions, validator node data and distributed-ledger responses. Each group
 * has its own loading, unavailable or error flags, so one group can show progress or failure while
 * the others keep their values. As a data class, its generated copy changes single fields and
 * keeps the rest, and equality compares every field.
 */
package com.raldenor.feature.validatorcabinet

import com.raldenor.core.network.model.validator.DistributedLedgerProfileResponse
import com.raldenor.core.network.model.validator.DistributedLedgerRewardSummaryResponse
import com.raldenor.core.network.model.validator.DistributedLedgerStatusResponse
import com.raldenor.core.network.model.validator.ValidatorBlockchainResponse
import com.raldenor.core.network.model.validator.ValidatorNodeResponse
import com.raldenor.domain.marketplace.model.Transaction
import java.math.BigDecimal

/**
 * Defaults describe a first render: balances and counters are zero, lists are empty and ledger
 * responses are null. isBalanceLoading and isDistributedLedgerLoading start true, but
 * isValidatorLoading starts false, so validator data shows no progress by default. The defaults
 * are a 50 GB storage limit with auto-update on, the DARK theme and the OVERVIEW tab.
 */
data class ValidatorCabinetState(
    val theme: ValidatorThemeMode = ValidatorThemeMode.DARK,
    val activeTab: ValidatorCabinetTab = ValidatorCabinetTab.OVERVIEW,
    val isSettingsOpen: Boolean = false,
    val isWithdrawOpen: Boolean = false,
    val settingsStorageLimitGb: Int = 50,
    val settingsAutoUpdateEnabled: Boolean = true,
    val availableBalanceUsd: BigDecimal = BigDecimal.ZERO,
    val pendingBalanceUsd: BigDecimal = BigDecimal.ZERO,
    val todayEarnedUsd: BigDecimal = BigDecimal.ZERO,
    val weekEarnedUsd: BigDecimal = BigDecimal.ZERO,
    val monthEarnedUsd: BigDecimal = BigDecimal.ZERO,
    val totalServersCount: Int = 0,
    val activeServersCount: Int = 0,
    val totalStorageGb: Int = 0,
    val usedStorageGb: Int = 0,
    val providerTotalNodes: Int = 0,
    val providerOnlineNodes: Int = 0,
    val providerTasksCompleted: Int = 0,
    val providerTasksFailed: Int = 0,
    val providerUptimePercent: Double = 0.0,
    val providerReliabilityScore: Double = 0.0,
    val recentTransactions: List<Transaction> = emptyList(),
    val isBalanceLoading: Boolean = true,
    val error: String? = null,

    // ── Validator Data ──
    val validatorBlockchains: List<ValidatorBlockchainResponse> = emptyList(),
    val validatorNodes: List<ValidatorNodeResponse> = emptyList(),
    val validatorOnlineNodes: Int = 0,
    val validatorTotalBlocks: Long = 0,
    val validatorPendingRewards: Double = 0.0,
    val validatorAvgUptime: Double = 0.0,
    val isValidatorLoading: Boolean = false,
    val validatorDataUnavailable: Boolean = false,

    // ── Distributed Ledger ──
    val distributedLedgerProfile: DistributedLedgerProfileResponse? = null,
    val distributedLedgerStatus: DistributedLedgerStatusResponse? = null,
    val distributedLedgerRewards: DistributedLedgerRewardSummaryResponse? = null,
    val isDistributedLedgerLoading: Boolean = true,
    val isDistributedLedgerUpdating: Boolean = false,
    val distributedLedgerUnavailable: Boolean = false,
    val distributedLedgerError: Boolean = false
)
