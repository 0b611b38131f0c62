/*
 * Holds the whole screen state of the customer cabinet as one immutable value, covering the
 * servers, orders, billing, reviews, tasks, transfers and API keys of the selected tab. As a data
 * class it gets copy() and field-wise equals, so a change means copying this value with the
 * changed fields set, and two states are equal when every field matches. Its defaults describe the
 * first render: loading is on, the servers tab is selected, every list is empty and every dialog
 * is closed. Text-field input is kept as raw strings, including transfer amounts, fees and limits.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.domain.marketplace.model.BillingInfo
import com.raldenor.domain.marketplace.model.CabinetApiKey
import com.raldenor.domain.marketplace.model.Order
import com.raldenor.domain.marketplace.model.Review
import com.raldenor.domain.marketplace.model.ServerHealth
import com.raldenor.domain.marketplace.model.ServerInstance
import com.raldenor.domain.marketplace.model.ServerLogEntry
import com.raldenor.domain.marketplace.model.Transaction
import com.raldenor.domain.task.model.Task
import com.raldenor.domain.task.model.TaskType
import java.math.BigDecimal

/**
 * Dialog fields come in groups, with a show flag, the form inputs and an in-progress flag, and
 * each group starts closed and empty. Nullable order ids such as upgradingOrderId, renewingOrderId
 * and submittingReviewForOrderId default to null, meaning no order is targeted, so only one order
 * per action can be marked at a time. isRecipientValid is a Boolean? that starts as null, which
 * gives it a third state besides true and false. The transfer limit defaults of 5000, 10000 and
 * 50000 are decimal strings, not numbers.
 */
data class CabinetState(
    val isLoading: Boolean = true,
    val selectedTab: CabinetTab = CabinetTab.SERVERS,
    val servers: List<ServerInstance> = emptyList(),
    val orders: List<Order> = emptyList(),
    val transactions: List<Transaction> = emptyList(),
    val billingInfo: BillingInfo? = null,
    val availableBalanceUsd: BigDecimal = BigDecimal.ZERO,
    val pendingBalanceUsd: BigDecimal = BigDecimal.ZERO,
    val reviews: List<Review> = emptyList(),
    val selectedServer: ServerInstance? = null,
    val serverHealth: ServerHealth? = null,
    val healthLoading: Boolean = false,
    val serverLogs: List<ServerLogEntry> = emptyList(),
    val logsLoading: Boolean = false,
    val loadErrorRes: Int? = null,
    val hasLoadedContent: Boolean = false,
    val actionInProgress: Boolean = false,
    // Deploy dialog
    val showDeployDialog: Boolean = false,
    val deployServerId: String? = null,
    val deployCode: String = "",
    val deployMode: String = "functions",
    val deployLanguage: String = "nodejs",
    val deployInProgress: Boolean = false,
    // Tasks
    val tasks: List<Task> = emptyList(),
    val tasksLoading: Boolean = false,
    val showCreateTaskDialog: Boolean = false,
    val createTaskType: TaskType = TaskType.COMPUTE,
    val createTaskPriority: Int = 5,
    val createTaskPayload: String = "",
    val createTaskInProgress: Boolean = false,
    val selectedTask: Task? = null,
    // Transfer
    val showTransferDialog: Boolean = false,
    val transferTarget: String = "",
    val transferAmount: String = "",
    val transferPassword: String = "",
    val transferInProgress: Boolean = false,
    val isRecipientValid: Boolean? = null,
    val showSuccessAnimation: Boolean = false,
    val selectedTransferAsset: String = "PNODE",
    val transferFeeRate: String = "",
    val transferFeeAmount: String = "",
    val transferNetAmount: String = "",
    val isLoadingFeePreview: Boolean = false,
    val transferAssetBalances: Map<String, String> = emptyMap(),
    val recentRecipients: List<RecentRecipientDto> = emptyList(),
    val isLoadingRecipients: Boolean = false,
    val recipientSearchResults: List<RecipientSearchResult> = emptyList(),
    val isSearchingRecipients: Boolean = false,
    val isTransferSubmitting: Boolean = false,
    val showTransferConfirmWarning: Boolean = false,
    // Transfer limits
    val transferDailyUsed: String = "",
    val transferDailyLimit: String = "5000",
    val transferWeeklyUsed: String = "",
    val transferWeeklyLimit: String = "10000",
    val transferMonthlyUsed: String = "",
    val transferMonthlyLimit: String = "50000",
    val transferLimitsLoading: Boolean = false,
    // API Keys
    val apiKeys: List<CabinetApiKey> = emptyList(),
    val apiKeysLoading: Boolean = false,
    val apiKeyDialog: ApiKeyDialogState = ApiKeyDialogState(),
    // Actions
    val showUpgradeDialog: Boolean = false,
    val upgradeOrderId: String? = null,
    val upgradingOrderId: String? = null,
    val renewingOrderId: String? = null,
    val reviewedOrderIds: Set<String> = emptySet(),
    val showReviewDialog: Boolean = false,
    val reviewOrderId: String? = null,
    val submittingReviewForOrderId: String? = null,
)
