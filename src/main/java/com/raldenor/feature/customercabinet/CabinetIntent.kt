/*
 * Defines the closed set of user actions for the customer cabinet: servers, orders, tasks, API
 * keys, balance transfers, theme and errors. Actions that need no data are singleton data objects,
 * and actions that carry an id, text or number are data classes. Because the interface is sealed,
 * a `when` over a CabinetIntent can be exhaustive without an `else` branch, so adding a subtype
 * shows every unhandled match at compile time.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.domain.marketplace.model.ServerInstance
import com.raldenor.domain.task.model.Task
import com.raldenor.domain.task.model.TaskType
import java.math.BigDecimal

/**
 * Sealed, so every implementation must sit in this package and module; this listing is the full
 * set.
 */
sealed interface CabinetIntent {
    /**
     * Data objects compare equal to themselves and print their own name, so no payload is needed
     * for these actions.
     */
    data object LoadData : CabinetIntent
    data object LoadRecentRecipients : CabinetIntent
    data object LoadTransferLimits : CabinetIntent
    data class SelectTab(val tab: CabinetTab) : CabinetIntent
    data class SelectServer(val server: ServerInstance) : CabinetIntent
    data object DeselectServer : CabinetIntent
    /**
     * The server actions here identify the target only by its String id, while SelectServer
     * carries the whole ServerInstance.
     */
    data class StartServer(val serverId: String) : CabinetIntent
    data class StopServer(val serverId: String) : CabinetIntent
    data class RestartServer(val serverId: String) : CabinetIntent
    data class LoadServerLogs(val serverId: String) : CabinetIntent
    data class OpenTerminal(val serverId: String) : CabinetIntent
    data class ShowDeploy(val serverId: String) : CabinetIntent
    data class ShowReviewDialog(val orderId: String) : CabinetIntent
    data class ShowUpgradeDialog(val orderId: String) : CabinetIntent
    data object HideDeploy : CabinetIntent
    data object HideReviewDialog : CabinetIntent
    data object HideUpgradeDialog : CabinetIntent
    /**
     * The Update* deploy intents each hold a single raw String per edit; this type does no
     * validation.
     */
    data class UpdateDeployCode(val code: String) : CabinetIntent
    data class UpdateDeployLanguage(val language: String) : CabinetIntent
    data class UpdateDeployMode(val mode: String) : CabinetIntent
    data object SubmitDeploy : CabinetIntent
    data class RenewOrder(val orderId: String) : CabinetIntent
    data class CancelOrder(val orderId: String) : CabinetIntent
    data class UpgradeOrder(val orderId: String, val newPlanId: String) : CabinetIntent
    /**
     * Rating is a plain Int, and this type does not enforce any range on it.
     */
    data class SubmitReview(
        val orderId: String, val rating: Int,
        val comment: String, val isAnonymous: Boolean,
    ) : CabinetIntent
    data object LoadTasks : CabinetIntent
    data class SelectTask(val task: Task) : CabinetIntent
    data object DeselectTask : CabinetIntent
    data object ShowCreateTask : CabinetIntent
    data object HideCreateTask : CabinetIntent
    data class UpdateTaskType(val type: TaskType) : CabinetIntent
    data class UpdateTaskPayload(val payload: String) : CabinetIntent
    data class UpdateTaskPriority(val priority: Int) : CabinetIntent
    data object SubmitCreateTask : CabinetIntent
    data class CancelTask(val taskId: String) : CabinetIntent
    data class RefreshTaskStatus(val taskId: String) : CabinetIntent
    data object LoadApiKeys : CabinetIntent
    data object ShowCreateApiKey : CabinetIntent
    data object HideCreateApiKey : CabinetIntent
    data class UpdateApiKeyName(val name: String) : CabinetIntent
    data class UpdateApiKeyScopes(val scopes: List<String>) : CabinetIntent
    data object SubmitCreateApiKey : CabinetIntent
    data object DismissCreatedKey : CabinetIntent
    data class DeleteApiKey(val keyId: String) : CabinetIntent
    /**
     * TopUp carries an exact BigDecimal, while UpdateTransferAmount below keeps the amount as
     * unparsed text.
     */
    data class TopUp(val amount: BigDecimal) : CabinetIntent
    data object ShowTransfer : CabinetIntent
    data object HideTransfer : CabinetIntent
    data class SelectTransferAsset(val asset: String) : CabinetIntent
    data class UpdateTransferAmount(val amount: String) : CabinetIntent
    data class UpdateTransferTarget(val target: String) : CabinetIntent
    data class UpdateTransferPassword(val password: String) : CabinetIntent
    data class SelectRecentRecipient(val username: String) : CabinetIntent
    /**
     * The percentage is a raw Double, and this type sets no scale or bounds for it.
     */
    data class SetTransferAmountPercentage(val percentage: Double) : CabinetIntent
    data object SubmitTransfer : CabinetIntent
    data object ConfirmTransferDespiteWarning : CabinetIntent
    data object DismissTransferConfirmWarning : CabinetIntent
    data object ToggleTheme : CabinetIntent
    data object DismissError : CabinetIntent
}
