package com.raldenor.feature.customercabinet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.domain.task.model.TaskType
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CabinetViewModel : ViewModel() {

    // Target and amount of the transfer that is currently being sent
    private var inFlightTransfer: Pair<String, String>? = null
    private val _state = MutableStateFlow(CabinetState())
    /**
     * A default Channel has no buffer, so each effect reaches one collector once and is not
     * replayed to a later one, unlike state.
     */
    private val _effects = Channel<CabinetEffect>()

    fun onIntent(intent: CabinetIntent) {
        when (intent) {
            is CabinetIntent.LoadData -> loadData()
            is CabinetIntent.SelectTab -> selectTab(intent.tab)
            is CabinetIntent.SelectServer -> selectServer(intent.server)
            is CabinetIntent.DeselectServer -> deselectServer()
            is CabinetIntent.StartServer -> startServer(intent.serverId)
            is CabinetIntent.StopServer -> stopServer(intent.serverId)
            is CabinetIntent.RestartServer -> restartServer(intent.serverId)
            is CabinetIntent.CancelOrder -> cancelOrder(intent.orderId)
            is CabinetIntent.ShowUpgradeDialog -> _state.update {
                it.copy(showUpgradeDialog = true, upgradeOrderId = intent.orderId)
            }
            is CabinetIntent.HideUpgradeDialog -> _state.update {
                // The order id is cleared together with the flag, so a later upgrade never reuses
                // an old order.
                it.copy(showUpgradeDialog = false, upgradeOrderId = null)
            }
            is CabinetIntent.UpgradeOrder -> upgradeOrder(intent.orderId, intent.newPlanId)
            is CabinetIntent.RenewOrder -> renewOrder(intent.orderId)
            is CabinetIntent.LoadServerLogs -> loadServerLogs(intent.serverId)
            is CabinetIntent.DismissError -> dismissError()
            is CabinetIntent.TopUp -> topUp(intent.amount)

            // Deploy bot
            is CabinetIntent.ShowDeploy -> showDeploy(intent.serverId)
            is CabinetIntent.HideDeploy -> hideDeploy()
            is CabinetIntent.UpdateDeployCode -> _state.update { it.copy(deploySourceCode = intent.code) }
            is CabinetIntent.UpdateDeployMode -> _state.update { it.copy(deployBotMode = intent.mode) }
            is CabinetIntent.UpdateDeployLanguage -> _state.update { it.copy(deployLanguage = intent.language) }
            is CabinetIntent.SubmitDeploy -> submitDeploy()

            // Tasks
            is CabinetIntent.LoadTasks -> loadTasks()
            is CabinetIntent.ShowCreateTask -> _state.update {
                // Each opening resets the inputs to COMPUTE, priority 5 and an empty payload,
                // dropping any earlier input.
                it.copy(
                    showCreateTaskDialog = true,
                    taskTypeInput = TaskType.COMPUTE,
                    taskPriorityInput = 5,
                    taskPayloadInput = ""
                )
            }
            is CabinetIntent.HideCreateTask -> _state.update {
                // Clearing isCreatingTask keeps a closed dialog from reopening in a busy state.
                it.copy(showCreateTaskDialog = false, isCreatingTask = false)
            }
            is CabinetIntent.UpdateTaskType -> _state.update { it.copy(taskTypeInput = intent.type) }
            is CabinetIntent.UpdateTaskPriority -> _state.update { it.copy(taskPriorityInput = intent.priority) }
            is CabinetIntent.UpdateTaskPayload -> _state.update { it.copy(taskPayloadInput = intent.payload) }
            is CabinetIntent.SubmitCreateTask -> submitCreateTask()
            is CabinetIntent.SelectTask -> _state.update { it.copy(selectedTask = intent.task) }
            is CabinetIntent.DeselectTask -> _state.update { it.copy(selectedTask = null) }
            is CabinetIntent.CancelTask -> cancelTask(intent.taskId)
            is CabinetIntent.RefreshTaskStatus -> refreshTaskStatus(intent.taskId)

            // Transfer
            is CabinetIntent.LoadTransferLimits -> loadTransferLimits()
            is CabinetIntent.ShowTransfer -> {
                // While a transfer is still running, reopen the dialog with its target and amount
                val inFlight = isTransferInFlight()
                // The saved target and amount are reused only while the transfer is still running;
                // otherwise the dialog opens with empty fields.
                val draft = if (inFlightTransfer != null && inFlight) inFlightTransfer else null
                _state.update {
                    it.copy(
                        showTransferDialog = true,
                        transferTargetUsername = draft?.first ?: "",
                        transferAmount = draft?.second ?: "",
                        transferPassword = "",
                        transferDraftRestored = inFlight,
                        transferError = null,
                        transferSuccess = false,
                        transferFee = "",
                        transferTotal = "",
                        transferNetAmount = "",
                        isTransferring = inFlight,
                        showTransferConfirmWarning = false
                    )
                }
                // Balances, limits and recent recipients are reloaded every time the dialog opens,
                // so it never starts from lists cached by an earlier opening.
                loadMultiAssetBalances()
                loadTransferLimits()
                onIntent(CabinetIntent.LoadRecentRecipients)
            }
            is CabinetIntent.HideTransfer -> _state.update {
                // Hiding keeps the typed fields in state; the next ShowTransfer overwrites them
                // anyway.
                it.copy(showTransferDialog = false, transferDraftRestored = false)
            }
            is CabinetIntent.UpdateTransferTarget -> updateTransferTarget(intent.target)
            is CabinetIntent.UpdateTransferAmount -> {
                _state.update { it.copy(transferAmount = intent.amount) }
                // Every change to the amount asks for a new fee preview.
                loadFeePreview()
            }
            is CabinetIntent.UpdateTransferPassword -> _state.update { it.copy(transferPassword = intent.password) }
            is CabinetIntent.SetTransferAmountPercentage -> setTransferAmountPercentage(intent.percentage)
            is CabinetIntent.SelectTransferAsset -> {
                // Fee, total and net were computed for the previous asset, so they are blanked
                // until the new preview arrives.
                _state.update {
                    it.copy(
                        transferAsset = intent.asset,
                        transferFee = "",
                        transferTotal = "",
                        transferNetAmount = ""
                    )
                }
                loadFeePreview()
            }
            is CabinetIntent.SubmitTransfer -> submitTransfer()
            is CabinetIntent.LoadRecentRecipients -> loadRecentRecipients()
            is CabinetIntent.SelectRecentRecipient -> onIntent(CabinetIntent.UpdateTransferTarget(intent.username))
            is CabinetIntent.DismissTransferConfirmWarning -> _state.update {
                it.copy(showTransferConfirmWarning = false)
            }
            is CabinetIntent.ConfirmTransferDespiteWarning -> {
                // The warning is closed first, then the transfer goes through the normal
                // SubmitTransfer path.
                _state.update { it.copy(showTransferConfirmWarning = false) }
                onIntent(CabinetIntent.SubmitTransfer)
            }

            // Terminal
            is CabinetIntent.OpenTerminal -> viewModelScope.launch {
                _effects.send(CabinetEffect.NavigateToTerminal(intent.serverId))
            }

            // API Keys
            is CabinetIntent.LoadApiKeys -> loadApiKeys()
            is CabinetIntent.ShowCreateApiKey -> _state.update {
                // The dialog state is replaced as a whole, so name, scopes and any created key
                // from before are gone.
                it.copy(apiKeyDialog = ApiKeyDialogState(isVisible = true))
            }
            is CabinetIntent.HideCreateApiKey -> _state.update {
                it.copy(apiKeyDialog = ApiKeyDialogState())
            }
            is CabinetIntent.UpdateApiKeyName -> _state.update {
                it.copy(apiKeyDialog = it.apiKeyDialog.copy(name = intent.name))
            }
            is CabinetIntent.UpdateApiKeyScopes -> _state.update {
                it.copy(apiKeyDialog = it.apiKeyDialog.copy(scopes = intent.scopes))
            }
            is CabinetIntent.SubmitCreateApiKey -> submitCreateApiKey()
            is CabinetIntent.DismissCreatedKey -> _state.update {
                // Only the shown key is cleared; the dialog stays open with its name and scopes.
                it.copy(apiKeyDialog = it.apiKeyDialog.copy(createdKey = null))
            }
            is CabinetIntent.DeleteApiKey -> deleteApiKey(intent.keyId)

            // Theme
            is CabinetIntent.ToggleTheme -> toggleTheme()

            // Reviews
            is CabinetIntent.ShowReviewDialog -> _state.update {
                it.copy(showReviewDialog = true, reviewOrderId = intent.orderId)
            }
            is CabinetIntent.HideReviewDialog -> _state.update {
                it.copy(showReviewDialog = false, reviewOrderId = null)
            }
            is CabinetIntent.SubmitReview -> submitReview(
                intent.orderId,
                intent.rating,
                intent.comment,
                intent.isAnonymous
            )
        }
    }
}
