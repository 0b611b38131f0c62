/*
 * Backs the customer cabinet screen with one immutable CabinetState in a StateFlow, changed only
 * through copy-based updates, plus one-shot CabinetEffect messages (errors, successes, navigation)
 * sent through a buffered channel. The UI sends every user action to onIntent, which either edits
 * state directly or launches a coroutine in viewModelScope that calls the marketplace, task or
 * wallet repository and folds the Result back into state. loadData starts its section loads in
 * parallel and merges only the sections that succeeded, so content from earlier loads survives a
 * partial failure; most successful mutations then reload through it. Transfers carry an
 * idempotency key tied to the SavedStateHandle, remember the running job and draft so a reopened
 * dialog can show an in-flight transfer, and pass a large-amount warning gate before anything is
 * sent.
 */
package com.raldenor.feature.customercabinet

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.data.idempotency.IntentIdempotencyKey
import com.raldenor.core.data.repository.MoneyHubRepository
import com.raldenor.core.data.repository.NetworkJournalData
import com.raldenor.core.data.repository.NetworkJournalRepository
import com.raldenor.core.data.repository.NetworkPulseData
import com.raldenor.core.data.repository.NetworkPulseRepository
import com.raldenor.core.data.repository.WalletRepository
import com.raldenor.domain.marketplace.repository.MarketplaceRepository
import com.raldenor.domain.task.repository.TaskRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.data.idempotency.IntentFingerprint
import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.repository.TransferOutcome
import com.raldenor.domain.marketplace.model.CabinetApiKey
import com.raldenor.domain.marketplace.model.ServerInstance
import com.raldenor.domain.task.model.TaskType
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Tag for the transfer failure log; the other log calls in this class pass the same text as a
 * literal.
 */
private const val TAG = "CabinetViewModel"

/**
 * Hilt builds this with the injected repositories and the SavedStateHandle; marketplaceRepository
 * and taskRepository are internal so the extension functions in this package, such as
 * tasksDeferred and unifiedBalanceDeferred, can reach them.
 */
@HiltViewModel
class CabinetViewModel @Inject constructor(
    internal val marketplaceRepository: MarketplaceRepository,
    internal val taskRepository: TaskRepository,
    private val walletRepository: WalletRepository,
    private val moneyHubRepository: MoneyHubRepository,
    private val userPreferences: UserPreferences,
    private val networkPulseRepository: NetworkPulseRepository,
    private val networkJournalRepository: NetworkJournalRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Receives the SavedStateHandle under the slot "cabinet_transfer"; submitTransfer asks it for
     * a key per transfer fingerprint and later marks that key complete or outcome-unknown.
     */
    private val transferKey = IntentIdempotencyKey(savedStateHandle, slot = "cabinet_transfer")
    /**
     * Target and raw amount text of the last submitted transfer. It is not reset when the transfer
     * ends; ShowTransfer ignores it then because it also requires isTransferInFlight.
     */
    private var inFlightTransfer: Pair<String, String>? = null
    /**
     * Job of the most recently launched transfer; isTransferInFlight is derived from it.
     */
    private var transferJob: Job? = null
    /**
     * Latest fee preview request, cancelled before a new one starts so only the newest result
     * reaches state.
     */
    private var feePreviewJob: Job? = null

    /**
     * False before any transfer has been launched (null job) and after the last one has finished
     * or been cancelled.
     */
    private val isTransferInFlight: Boolean
        get() = transferJob?.isActive == true

    /** Network pulse data from the repository. */
    val networkPulse: StateFlow<NetworkPulseData?> = networkPulseRepository.pulse

    /** Network activity feed. */
    val networkJournal: StateFlow<NetworkJournalData?> = networkJournalRepository.journal

    /**
     * Every change goes through update, which retries the copy against the current value, so
     * concurrent coroutines never lose each other's field changes.
     */
    private val _state = MutableStateFlow(CabinetState())
    val state: StateFlow<CabinetState> = _state.asStateFlow()

    /**
     * A buffered channel lets coroutines send without waiting for a collector; receiveAsFlow hands
     * each effect to one collector only, once, and effects sent while nobody collects wait in the
     * buffer.
     */
    private val _effects = Channel<CabinetEffect>(Channel.BUFFERED)
    val effects: Flow<CabinetEffect> = _effects.receiveAsFlow()

    /**
     * Both loads start as soon as the view model is created, before the UI sends any intent.
     */
    init {
        loadData()
        refreshMoneyHub()
    }

    /**
     * The money hub result is only logged, never written into state. CancellationException is
     * rethrown ahead of the generic catch so cancelling viewModelScope still stops this coroutine.
     */
    private fun refreshMoneyHub() {
        viewModelScope.launch {
            try {
                moneyHubRepository.getMoneyHub()
                    .onSuccess { data ->
                        android.util.Log.d("CabinetViewModel", "money_hub: ${data.accounts.size} accounts, lifetime_earned=${data.flows.lifetimeEarned}, schema=${data.schemaVersion}")
                    }
                    .onFailure { ex ->
                        android.util.Log.w("CabinetViewModel", "money_hub fetch failed: ${ex.message}")
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("CabinetViewModel", "money_hub unexpected: ${e.message}")
            }
        }
    }

    /**
     * Single entry point for the UI. Field edits update state synchronously on the caller's
     * thread; anything that needs a repository launches a coroutine and returns at once. Some
     * branches call onIntent again to reuse another branch.
     */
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
                // The order id stays in state so the upgrade dialog knows which order it acts on;
                // HideUpgradeDialog clears it again.
                it.copy(showUpgradeDialog = true, upgradeOrderId = intent.orderId)
            }
            is CabinetIntent.HideUpgradeDialog -> _state.update {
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
            is CabinetIntent.UpdateDeployCode -> _state.update { it.copy(deployCode = intent.code) }
            is CabinetIntent.UpdateDeployMode -> _state.update { it.copy(deployMode = intent.mode) }
            is CabinetIntent.UpdateDeployLanguage -> _state.update { it.copy(deployLanguage = intent.language) }
            is CabinetIntent.SubmitDeploy -> submitDeploy()

            // Tasks
            is CabinetIntent.LoadTasks -> loadTasks()
            is CabinetIntent.ShowCreateTask -> _state.update {
                // Every opening resets the form to COMPUTE, priority 5 and an empty payload,
                // discarding what was typed before.
                it.copy(
                    showCreateTaskDialog = true,
                    createTaskType = TaskType.COMPUTE,
                    createTaskPriority = 5,
                    createTaskPayload = ""
                )
            }
            is CabinetIntent.HideCreateTask -> _state.update {
                // Clearing createTaskInProgress keeps a closed dialog from reopening in a busy state.
                it.copy(showCreateTaskDialog = false, createTaskInProgress = false)
            }
            is CabinetIntent.UpdateTaskType -> _state.update { it.copy(createTaskType = intent.type) }
            is CabinetIntent.UpdateTaskPriority -> _state.update { it.copy(createTaskPriority = intent.priority) }
            is CabinetIntent.UpdateTaskPayload -> _state.update { it.copy(createTaskPayload = intent.payload) }
            is CabinetIntent.SubmitCreateTask -> submitCreateTask()
            is CabinetIntent.SelectTask -> _state.update { it.copy(selectedTask = intent.task) }
            is CabinetIntent.DeselectTask -> _state.update { it.copy(selectedTask = null) }
            is CabinetIntent.CancelTask -> cancelTask(intent.taskId)
            is CabinetIntent.RefreshTaskStatus -> refreshTaskStatus(intent.taskId)

            // Transfer
            is CabinetIntent.LoadTransferLimits -> loadTransferLimits()
            is CabinetIntent.ShowTransfer -> {
                // While a transfer is still running, reopen the dialog with its target and amount
                val inFlight = isTransferInFlight
                // For example, while a transfer of "10" to "user1" is still running, reopening
                // shows those two values with transferInProgress true; once the job has finished
                // both fields open empty.
                val draft = if (inFlightTransfer != null && inFlight) inFlightTransfer else null
                // The password and the fee preview are always cleared here, so fee figures only
                // come back after loadFeePreview runs on the next amount or asset change.
                _state.update {
                    it.copy(
                        showTransferDialog = true,
                        transferTarget = draft?.first ?: "",
                        transferAmount = draft?.second ?: "",
                        transferPassword = "",
                        showSuccessAnimation = false,
                        transferFeeRate = "",
                        transferFeeAmount = "",
                        transferNetAmount = "",
                        transferInProgress = inFlight,
                        showTransferConfirmWarning = false
                    )
                }
                // Each opening refetches asset balances, limits and recent recipients; the three
                // run in separate coroutines and update state independently in whatever order they
                // finish.
                loadMultiAssetBalances()
                loadTransferLimits()
                onIntent(CabinetIntent.LoadRecentRecipients)
            }
            is CabinetIntent.HideTransfer -> _state.update {
                // Only hides the dialog; the field values stay in state until ShowTransfer resets
                // them on the next opening.
                it.copy(showTransferDialog = false)
            }
            is CabinetIntent.UpdateTransferTarget -> updateTransferTarget(intent.target)
            is CabinetIntent.UpdateTransferAmount -> {
                _state.update { it.copy(transferAmount = intent.amount) }
                // Runs after the amount is stored because loadFeePreview reads the amount from
                // _state.value.
                loadFeePreview()
            }
            is CabinetIntent.UpdateTransferPassword -> _state.update { it.copy(transferPassword = intent.password) }
            is CabinetIntent.SetTransferAmountPercentage -> setTransferAmountPercentage(intent.percentage)
            is CabinetIntent.SelectTransferAsset -> {
                // The old fee figures belong to the previous asset, so they are blanked before the
                // preview is refetched for the new asset with the current amount.
                _state.update {
                    it.copy(
                        selectedTransferAsset = intent.asset,
                        transferFeeRate = "",
                        transferFeeAmount = "",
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
                // Submitted while the warning is still up, so SubmitTransfer does not raise it
                // again; then the warning is closed.
                onIntent(CabinetIntent.SubmitTransfer)
                // Order matters: submitTransfer reads showTransferConfirmWarning as true and skips
                // the warning gate. This update also closes the warning when submitTransfer
                // returned early, for example on blank fields or an active transfer.
                _state.update { it.copy(showTransferConfirmWarning = false) }
            }

            // Terminal
            is CabinetIntent.OpenTerminal -> viewModelScope.launch {
                // Navigation is an effect rather than state so it fires once and does not repeat
                // when the state is collected again.
                _effects.send(CabinetEffect.NavigateToTerminal(intent.serverId))
            }

            // API Keys
            is CabinetIntent.LoadApiKeys -> loadApiKeys()
            is CabinetIntent.ShowCreateApiKey -> _state.update {
                // A fresh dialog state on every opening drops the previous name, scopes and any
                // created key.
                it.copy(apiKeyDialog = ApiKeyDialogState(isOpen = true))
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
                // Clears only the displayed full key and leaves the rest of the dialog state as it
                // is.
                it.copy(apiKeyDialog = it.apiKeyDialog.copy(createdKey = null))
            }
            is CabinetIntent.DeleteApiKey -> deleteApiKey(intent.keyId)

            // Theme
            is CabinetIntent.ToggleTheme -> toggleTheme()

            // Reviews
            is CabinetIntent.ShowReviewDialog -> _state.update {
                // The order id stays in state until HideReviewDialog or a successful submitReview
                // clears it.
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

    /** Load all cabinet sections independently; one failed endpoint must not blank the screen. */
    private fun loadData() {
        // Each call launches its own coroutine, so overlapping calls (for example from cancelOrder
        // during a refresh) run concurrently and the last one to finish writes its successful
        // sections.
        viewModelScope.launch {
            // Preserve already loaded content across refreshes.
            _state.update {
                // Lists, balances and reviews are left as they are during the refresh; only the
                // loading flag and the old error change.
                it.copy(
                    isLoading = true,
                    loadErrorRes = null,
                )
            }

            // All six loads run concurrently, so the refresh takes about as long as the slowest
            // one; state is not touched until every result has been awaited.
            val serversDeferred = async { loadServersDeferred() }
            val ordersDeferred = async { loadOrdersDeferred() }
            val balanceDeferred = async { loadBalanceDeferred() }
            val unifiedDeferred = async { unifiedBalanceDeferred() }
            val reviewsDeferred = async { loadReviewsDeferred() }
            val tasksDeferred = async { loadTasksDeferred() }

            // Awaiting in a fixed order does not lengthen the wait, since all six were already
            // started.
            val serversResult = serversDeferred.await()
            val ordersResult = ordersDeferred.await()
            val balanceResult = balanceDeferred.await()
            val unifiedBalanceResult = unifiedDeferred.await()
            val reviewsResult = reviewsDeferred.await()
            val tasksResult = tasksDeferred.await()

            // The unified balance is not in this list, so its failure alone shows no error. For
            // example, if servers and tasks fail, "servers, tasks" is logged and one error message
            // is shown.
            val failedSections =
                listOfNotNull(
                    "servers".takeIf { serversResult.isFailure },
                    "orders".takeIf { ordersResult.isFailure },
                    "billing".takeIf { balanceResult.isFailure },
                    "reviews".takeIf { reviewsResult.isFailure },
                    "tasks".takeIf { tasksResult.isFailure },
                )
            // One generic message is shown however many sections failed.
            val loadError = R.string.cabinet_error_loading.takeIf { failedSections.isNotEmpty() }

            if (failedSections.isNotEmpty()) {
                Log.w("CabinetViewModel", "Cabinet sections failed: ${failedSections.joinToString(", ")}")
            }

            // Tasks only count as loaded content when the list is not empty.
            val loadedAnySection =
                serversResult.isSuccess ||
                    ordersResult.isSuccess ||
                    balanceResult.isSuccess ||
                    unifiedBalanceResult.isSuccess ||
                    reviewsResult.isSuccess ||
                    !tasksResult.getOrNull().isNullOrEmpty()

            // A single update applies only the sections that succeeded; a failed section keeps the
            // value from an earlier load. hasLoadedContent is sticky: once true it stays true.
            _state.update { state ->
                state.copy(
                    isLoading = false,
                    loadErrorRes = loadError,
                    hasLoadedContent = state.hasLoadedContent || loadedAnySection,
                ).let { nextState ->
                    if (serversResult.isSuccess) nextState.copy(servers = serversResult.getOrThrow()) else nextState
                }.let { nextState ->
                    if (ordersResult.isSuccess) nextState.copy(orders = ordersResult.getOrThrow()) else nextState
                }.let { nextState ->
                    if (balanceResult.isSuccess) nextState.copy(billingInfo = balanceResult.getOrNull()) else nextState
                }.let { nextState ->
                    if (unifiedBalanceResult.isSuccess) {
                        // Both balance fields come from the same unified balance result, so they
                        // are always replaced together.
                        nextState.copy(
                            availableBalanceUsd = unifiedBalanceResult.getOrThrow().customerBalance,
                            pendingBalanceUsd = unifiedBalanceResult.getOrThrow().pendingEarnings,
                        )
                    } else {
                        nextState
                    }
                }.let { nextState ->
                    if (reviewsResult.isSuccess) {
                        val reviews = reviewsResult.getOrThrow()
                        // Duplicate order ids collapse, e.g. reviews for orders 5, 5 and 7 give
                        // {5, 7}.
                        val reviewedOrderIds =
                            reviews
                                .map { review -> review.orderId }
                                .toSet()
                        // The reviewed set is replaced by the one derived from the server list,
                        // not merged with ids added locally by submitReview.
                        nextState.copy(
                            reviews = reviews,
                            reviewedOrderIds = reviewedOrderIds,
                        )
                    } else {
                        nextState
                    }
                }.let { nextState ->
                    if (tasksResult.isSuccess) nextState.copy(tasks = tasksResult.getOrThrow()) else nextState
                }
            }
        }
    }

    private fun selectTab(tab: CabinetTab) {
        _state.update { it.copy(selectedTab = tab) }
    }

    /** Runs [block] and turns any thrown exception other than cancellation into a failed Result. */
    internal suspend fun <T> safeResult(block: suspend () -> Result<T>): Result<T> =
        try {
            block()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine stops instead of returning a
            // failed Result.
            throw e
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            // Any other exception becomes a failed Result that the caller handles like a
            // repository failure.
            Result.failure(e)
        }

    private fun selectServer(server: ServerInstance) {
        _state.update { it.copy(selectedServer = server) }
    }

    // Clears the selection together with the data loaded for the selected server.
    private fun deselectServer() {
        _state.update { it.copy(selectedServer = null, serverHealth = null, serverLogs = emptyList()) }
    }

    /**
     * actionInProgress is one flag shared by start, stop, restart and cancelOrder, so with two
     * actions running the first to finish clears it. On success the returned instance replaces the
     * server with the same id in the list and in the selection.
     */
    private fun startServer(serverId: String) {
        viewModelScope.launch {
            _state.update { it.copy(actionInProgress = true) }
            marketplaceRepository.startServer(serverId)
                .onSuccess { updated ->
                    _state.update {
                        it.copy(
                            actionInProgress = false,
                            servers = it.servers.map { s -> if (s.id == serverId) updated else s },
                            selectedServer = if (it.selectedServer?.id == serverId) updated else it.selectedServer,
                        )
                    }
                }
                .onFailure { e ->
                    _state.update { it.copy(actionInProgress = false) }
                    // The exception message is passed as the string argument; a null message
                    // becomes an empty string.
                    _effects.send(CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf(e.message ?: "")))
                }
        }
    }

    /**
     * Same flow as startServer, with the stop call and the same shared actionInProgress flag.
     */
    private fun stopServer(serverId: String) {
        viewModelScope.launch {
            _state.update { it.copy(actionInProgress = true) }
            marketplaceRepository.stopServer(serverId)
                .onSuccess { updated ->
                    _state.update {
                        it.copy(
                            actionInProgress = false,
                            servers = it.servers.map { s -> if (s.id == serverId) updated else s },
                            selectedServer = if (it.selectedServer?.id == serverId) updated else it.selectedServer,
                        )
                    }
                }
                .onFailure { e ->
                    _state.update { it.copy(actionInProgress = false) }
                    _effects.send(CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf(e.message ?: "")))
                }
        }
    }

    /**
     * Same flow as startServer, with the restart call.
     */
    private fun restartServer(serverId: String) {
        viewModelScope.launch {
            _state.update { it.copy(actionInProgress = true) }
            marketplaceRepository.restartServer(serverId)
                .onSuccess { updated ->
                    // Swap the restarted server into the list and the current selection
                    _state.update { state ->
                        val servers = state.servers.map { if (it.id == serverId) updated else it }
                        state.copy(
                            actionInProgress = false,
                            servers = servers,
                            selectedServer = if (state.selectedServer?.id == serverId) updated else state.selectedServer
                        )
                    }
                }
                .onFailure { e ->
                    _state.update { it.copy(actionInProgress = false) }
                    _effects.send(CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf(e.message ?: "")))
                }
        }
    }

    /**
     * On success all sections are reloaded rather than patched. loadData launches its own
     * coroutine, so actionInProgress is cleared right away, before the reload finishes.
     */
    private fun cancelOrder(orderId: String) {
        viewModelScope.launch {
            _state.update { it.copy(actionInProgress = true) }
            marketplaceRepository.cancelOrder(orderId)
                .onSuccess {
                    loadData()
                    _state.update { it.copy(actionInProgress = false) }
                }
                .onFailure { e ->
                    _state.update { it.copy(actionInProgress = false) }
                    _effects.send(CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf(e.message ?: "")))
                }
        }
    }

    private fun upgradeOrder(orderId: String, newPlanId: String) {
        viewModelScope.launch {
            // Upgrade progress is tracked by order id, not by actionInProgress, so the UI can
            // mark which order is being upgraded.
            _state.update { it.copy(upgradingOrderId = orderId) }
            // On success the dialog closes and upgradingOrderId is cleared before the reload
            // starts; on failure only upgradingOrderId is cleared and the dialog stays open.
            marketplaceRepository.upgradeOrder(orderId, newPlanId)
                .onSuccess {
                    _state.update {
                        it.copy(
                            showUpgradeDialog = false,
                            upgradeOrderId = null,
                            upgradingOrderId = null
                        )
                    }
                    loadData()
                }
                .onFailure { e ->
                    _state.update { it.copy(upgradingOrderId = null) }
                    _effects.send(CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf(e.message ?: "")))
                }
        }
    }

    /**
     * renewingOrderId is cleared right after the call returns, before either outcome is handled.
     */
    private fun renewOrder(orderId: String) {
        viewModelScope.launch {
            _state.update { it.copy(renewingOrderId = orderId) }
            val result = marketplaceRepository.renewOrder(orderId)
            _state.update { it.copy(renewingOrderId = null) }
            result.onSuccess {
                loadData()
            }.onFailure { e ->
                val errorRes = when {
                    // The error kind is read from the message text: a message containing
                    // "insufficient_balance" or "402" selects the insufficient balance string; any
                    // other text, or a null message, selects the generic one.
                    e.message?.contains("insufficient_balance") == true ||
                    e.message?.contains("402") == true ->
                        R.string.cabinet_error_insufficient_balance
                    else ->
                        R.string.cabinet_error_action_failed
                }
                // Only the generic message receives the raw error text as its argument; the
                // specific message gets none.
                _effects.send(CabinetEffect.ShowError(errorRes,
                    if (errorRes == R.string.cabinet_error_action_failed) listOf(e.message ?: "") else emptyList()))
            }
        }
    }

    private fun submitReview(orderId: String, rating: Int, comment: String, isAnonymous: Boolean) {
        viewModelScope.launch {
            // Tracked per order id so the UI can mark which order's review is being sent.
            _state.update { it.copy(submittingReviewForOrderId = orderId) }
            val result = marketplaceRepository.createReview(
                orderId = orderId,
                rating = rating,
                comment = comment,
                isAnonymous = isAnonymous,
            )
            _state.update { it.copy(submittingReviewForOrderId = null) }
            result.onSuccess {
                _state.update {
                    // The order is added locally so it shows as reviewed at once, before the
                    // reload below returns.
                    it.copy(
                        reviewedOrderIds = it.reviewedOrderIds + orderId,
                        showReviewDialog = false,
                        reviewOrderId = null,
                    )
                }
                loadData()
            }.onFailure { e ->
                val errorRes = when {
                    // A message containing "review already exists" or "400" is shown as already
                    // submitted; anything else falls back to the generic message with the raw
                    // text.
                    e.message?.contains("review already exists") == true ||
                    e.message?.contains("400") == true ->
                        R.string.cabinet_review_already_submitted
                    else ->
                        R.string.cabinet_error_action_failed
                }
                _effects.send(CabinetEffect.ShowError(errorRes,
                    if (errorRes == R.string.cabinet_error_action_failed) listOf(e.message ?: "") else emptyList()))
            }
        }
    }

    /**
     * On failure the previous logs stay and only the loading flag is cleared; no error effect is
     * sent.
     */
    private fun loadServerLogs(serverId: String) {
        viewModelScope.launch {
            _state.update { it.copy(logsLoading = true) }
            val result = marketplaceRepository.getServerLogs(serverId)
            result.onSuccess { logs ->
                _state.update {
                    it.copy(
                        logsLoading = false,
                        serverLogs = logs,
                    )
                }
            }
            result.onFailure {
                _state.update {
                    it.copy(
                        logsLoading = false,)
                }
            }
        }
    }

    /**
     * Clears only the load error kept in state; effects that were already sent are not affected.
     */
    private fun dismissError() {
        _state.update { it.copy(loadErrorRes = null) }
    }

    // ---- Top-up intents ----

    private fun topUp(amount: BigDecimal) {
        // The top-up itself happens on another screen; this only emits NavigateToTopUp.
        viewModelScope.launch {
            _effects.send(CabinetEffect.NavigateToTopUp)
        }
    }

    // ---- Deploy intents ----

    private fun showDeploy(serverId: String) {
        // Each opening targets the given server and resets the code, the mode to "functions" and
        // the language to "nodejs".
        _state.update {
            it.copy(
                showDeployDialog = true,
                deployServerId = serverId,
                deployCode = "",
                deployMode = "functions",
                deployLanguage = "nodejs"
            )
        }
    }

    /**
     * Only hides the dialog; deployServerId and the code stay in state until the next showDeploy
     * resets them.
     */
    private fun hideDeploy() {
        _state.update {
            it.copy(
                showDeployDialog = false
            )
        }
    }

    private fun submitDeploy() {
        // The inputs are read before the launch, so edits made after submitting do not change what
        // is sent. Without a deployServerId nothing happens.
        val s = _state.value
        val serverId = s.deployServerId ?: return
        val code = s.deployCode
        val mode = s.deployMode
        val language = s.deployLanguage

        viewModelScope.launch {
            _state.update { it.copy(deployInProgress = true) }
            val result = marketplaceRepository.deployCode(serverId, code, mode, language)
            // Exactly one of this branch and the onFailure below runs, depending on the Result.
            if (result.isSuccess) {
                _state.update {
                    it.copy(
                        deployInProgress = false,
                        showDeployDialog = false
                    )
                }
                _effects.send(CabinetEffect.ShowSuccess(R.string.cabinet_deploy_success))
            }
            result.onFailure { e ->
                _state.update { it.copy(deployInProgress = false) }
                _effects.send(CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf(e.message ?: "")))
            }
        }
    }

    // ---- Task intents ----

    private fun loadTasks() {
        // getTaskHistory throws instead of returning a Result, hence the try/catch; on failure the
        // previous task list stays and only the loading flag is cleared.
        viewModelScope.launch {
            _state.update { it.copy(tasksLoading = true) }
            try {
                val tasks = taskRepository.getTaskHistory()
                _state.update {
                    it.copy(
                        tasksLoading = false,
                        tasks = tasks
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(tasksLoading = false) }
            }
        }
    }

    private fun submitCreateTask() {
        val payload = _state.value.createTaskPayload
        val type: TaskType = _state.value.createTaskType
        val priority = _state.value.createTaskPriority
        // The payload text is sent as a single "data" entry: typing "abc" sends {"data": "abc"}.
        val payloadMap = mapOf("data" to payload)

        viewModelScope.launch {
            _state.update { it.copy(createTaskInProgress = true) }
            val result = taskRepository.createTask(
                type = type,
                payload = payloadMap,
                priority = priority
            )
            result
                .onSuccess { task ->
                    _state.update { it.copy(showCreateTaskDialog = false, createTaskInProgress = false) }
                    // The dialog is closed first, then the list is refreshed in a separate
                    // coroutine while the success effect is sent.
                    loadTasks()
                    _effects.send(
                        CabinetEffect.ShowSuccess(R.string.cabinet_task_created)
                    )
                }
                .onFailure { error ->
                    _state.update { it.copy(createTaskInProgress = false) }
                    _effects.send(
                        CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf(error.message ?: ""))
                    )
                }
        }
    }

    /**
     * No progress flag is set; a successful cancel reloads the whole task list.
     */
    private fun cancelTask(taskId: String) {
        viewModelScope.launch {
            val result = taskRepository.cancelTask(taskId)
            result
                .onSuccess { loadTasks() }
                .onFailure { error ->
                    _effects.send(
                        CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf(error.message ?: ""))
                    )
                }
        }
    }

    /**
     * The returned status is not stored; success triggers a full reload of the task list, and
     * failure is only logged.
     */
    private fun refreshTaskStatus(taskId: String) {
        viewModelScope.launch {
            val result = taskRepository.getTaskStatus(taskId)
            result
                .onSuccess {
                    loadTasks()
                }
                .onFailure { error ->
                    Log.w("CabinetViewModel", "Failed to refresh task status for $taskId", error)
                }
        }
    }

    private fun updateTransferTarget(target: String) {
        // Blank input leaves validity unset; otherwise the trimmed target needs at least 3 characters
        val isValid = if (target.isBlank()) null else target.trim().length >= 3
        // The raw text is stored and sent as typed; only the validity check and the idempotency
        // fingerprint trim it. For example "  ab  " trims to "ab", 2 characters, so it is invalid;
        // an empty string gives null.
        _state.update {
            it.copy(
                transferTarget = target,
                isRecipientValid = isValid
            )
        }
    }

    private fun submitTransfer() {
        val s = _state.value
        // Guards double submission both by the active job and by the submitting flag.
        if (isTransferInFlight || s.isTransferSubmitting) return

        val target = s.transferTarget
        val amountStr = s.transferAmount
        val password = s.transferPassword

        // Missing fields return silently without any effect.
        if (target.isBlank() || amountStr.isBlank() || password.isBlank()) {
            return
        }

        val amount = try {
            amountStr.toDouble()
        } catch (e: NumberFormatException) {
            viewModelScope.launch { _effects.send(CabinetEffect.ShowError(R.string.cabinet_error_invalid_amount)) }
            return
        }

        // Warn if the amount exceeds 50% of the holdings of the selected asset
        val selectedAsset = s.selectedTransferAsset
        // A missing or unparseable balance counts as 0, so any positive amount raises the warning.
        // With a balance of "100", 60 raises it and 50 does not, because the test is strictly
        // greater than half.
        val holdingAmount = s.transferAssetBalances[selectedAsset]?.toDoubleOrNull() ?: 0.0
        // On the second pass, from ConfirmTransferDespiteWarning, the warning is already showing
        // and this gate is skipped.
        if (amount > holdingAmount * 0.5 && !s.showTransferConfirmWarning) {
            _state.update { it.copy(showTransferConfirmWarning = true) }
            return // 1st confirm → show warning dialog
        }

        // Generate idempotency key from normalized target + amount + asset.
        val key = transferKey.keyFor(
            IntentFingerprint.of(
                target.trim().lowercase(),
                IntentFingerprint.amount(amountStr),
                s.selectedTransferAsset,
            ),
        )
        // True when an earlier attempt with this key ended with an unknown outcome.
        val isRetryOfUnknownOutcome = transferKey.isOutcomeUnknown(key)

        // Both flags are set synchronously before the launch, so a second tap arriving before the
        // coroutine starts is stopped by the guard above.
        _state.update { it.copy(isTransferSubmitting = true, transferInProgress = true, showTransferConfirmWarning = false) }
        // Remembered so ShowTransfer can restore the draft while this job runs.
        inFlightTransfer = target to amountStr

        // The request uses the snapshot s and the password read above, not later edits to the
        // dialog.
        transferJob = viewModelScope.launch {
            val result = walletRepository.transferFunds(
                toIdentifier = target,
                amount = amount,
                password = password,
                assetType = s.selectedTransferAsset,
                idempotencyKey = key,
            )
            val error = result.exceptionOrNull()
            if (error == null) {
                // Every returned outcome, pending or already registered included, marks the key
                // complete.
                transferKey.complete(key)
                val outcome = result.getOrThrow()
                when (outcome) {
                    TransferOutcome.COMPLETED -> {
                        _state.update { it.copy(isTransferSubmitting = false, showSuccessAnimation = true, transferInProgress = false) }
                        loadData() // Refresh balance after successful transfer
                        // The success animation stays visible for 2 seconds before the dialog
                        // closes, while loadData refreshes balances in parallel.
                        delay(2000)
                        _state.update { it.copy(showTransferDialog = false, showSuccessAnimation = false) }
                    }
                    // Both outcomes close the dialog at once and show a long success message
                    // chosen by the outcome.
                    TransferOutcome.PENDING_APPROVAL,
                    TransferOutcome.ALREADY_REGISTERED -> {
                        _state.update { it.copy(showTransferDialog = false, isTransferSubmitting = false, transferInProgress = false) }
                        loadData()
                        val resId = if (outcome == TransferOutcome.PENDING_APPROVAL) {
                            R.string.cabinet_transfer_pending_approval
                        } else {
                            R.string.cabinet_transfer_already_registered
                        }
                        _effects.send(CabinetEffect.ShowSuccess(resId, long = true))
                    }
                }
            } else {
                Log.e(TAG, "Transfer failed", error)
                _state.update { it.copy(isTransferSubmitting = false, transferInProgress = false) }

                // The outcome counts as unknown when the error itself is of that kind, or when
                // this was a retry of a key already marked unknown and the error is not a password
                // rejection. After a timeout, a retry failing with insufficient_balance is still
                // reported as unknown, since the first attempt may have gone through; a retry
                // failing with invalid_password is a rejection.
                val isUnknown = MutationOutcome.isUnknown(error) ||
                    (isRetryOfUnknownOutcome && !error.isPasswordRejection())

                if (isUnknown) {
                    // The key keeps its mark so the next retry with the same fingerprint goes
                    // through the same check; loadData refreshes balances so the user can see
                    // whether money moved.
                    transferKey.markOutcomeUnknown(key)
                    loadData()
                    _effects.send(
                        CabinetEffect.ShowError(
                            R.string.cabinet_transfer_result_unknown,
                            long = true,
                        )
                    )
                } else {
                    // Confirmed rejection: map the server error to a message.
                    val messageRes = when {
                        // The first matching substring wins in the order listed; a message
                        // containing both "invalid_password" and "insufficient_balance" shows the
                        // password error.
                        error.message?.contains("invalid_password") == true -> R.string.cabinet_error_invalid_password
                        error.message?.contains("insufficient_balance") == true -> R.string.cabinet_error_insufficient_balance
                        error.message?.contains("recipient_not_found") == true -> R.string.cabinet_error_recipient_not_found
                        error.message?.contains("transfer_to_self") == true -> R.string.cabinet_error_transfer_to_self
                        error.message?.contains("rate_limited") == true -> R.string.cabinet_error_rate_limited
                        else -> R.string.cabinet_error_transfer_generic
                    }
                    _effects.send(CabinetEffect.ShowError(messageRes))
                }
            }
        }
    }

    /**
     * Set transfer amount as a percentage of the selected asset balance.
     * @param percentage 0.25 = 25%, 0.5 = 50%, 0.75 = 75%, 1.0 = MAX
     */
    private fun setTransferAmountPercentage(percentage: Double) {
        // NaN and infinity are rejected before BigDecimal.valueOf, which throws
        // NumberFormatException for them.
        if (!percentage.isFinite()) return
        val s = _state.value
        // Falls back to the USD balance when the selected asset has no entry or its text does not
        // parse.
        val assetBalance = s.transferAssetBalances[s.selectedTransferAsset]
            ?.toBigDecimalOrNull() ?: s.availableBalanceUsd
        // A zero or negative balance gives "0" and no fee preview request.
        if (assetBalance.compareTo(BigDecimal.ZERO) <= 0) {
            _state.update { it.copy(transferAmount = "0") }
            return
        }
        // For example a balance of 123.45678 at 0.5 gives 61.72839, cut down to 4 places as
        // 61.7283; the result is stored as plain text without an exponent.
        val amount = assetBalance.multiply(BigDecimal.valueOf(percentage))
            .setScale(4, RoundingMode.DOWN)
        _state.update { it.copy(transferAmount = amount.toPlainString()) }
        loadFeePreview()
    }

    private fun loadFeePreview() {
        val state = _state.value
        // An unparseable, zero or negative amount leaves the previous preview fields and sends no
        // request.
        val amount = state.transferAmount.toDoubleOrNull() ?: return
        if (amount <= 0.0) return
        // Cancelling the previous request stops a response for an older amount from overwriting a
        // newer one; ensureActive after the call drops a result whose job was cancelled in the
        // meantime. The asset and amount come from the snapshot taken at call time.
        feePreviewJob?.cancel()
        feePreviewJob = viewModelScope.launch {
            // Cleared by either outcome; when this job is cancelled, the newer job has already set
            // the flag again.
            _state.update { it.copy(isLoadingFeePreview = true) }
            walletRepository.previewTransferFee(state.selectedTransferAsset, amount)
                .also { ensureActive() }
                .onSuccess { preview ->
                    _state.update {
                        it.copy(
                            transferFeeRate = preview.fee_rate,
                            transferFeeAmount = preview.fee_amount,
                            transferNetAmount = preview.net_amount,
                            isLoadingFeePreview = false
                        )
                    }
                }
                .onFailure {
                    _state.update { current -> current.copy(isLoadingFeePreview = false) }
                }
        }
    }

    private fun loadRecentRecipients() {
        viewModelScope.launch {
            _state.update { it.copy(isLoadingRecipients = true) }
            // On failure the previous recipients stay and only the loading flag is cleared.
            walletRepository.getRecentRecipients()
                .onSuccess { list ->
                    _state.update { current ->
                        current.copy(
                            // Fall back to the e-mail when no username is set
                            recentRecipients = list.map { r ->
                                RecentRecipientDto(r.username ?: r.email, r.email)
                            },
                            isLoadingRecipients = false
                        )
                    }
                }
                .onFailure {
                    _state.update { current -> current.copy(isLoadingRecipients = false) }
                }
        }
    }

    private fun loadMultiAssetBalances() {
        viewModelScope.launch {
            // Failure is ignored and the previous map stays. A null available amount becomes an
            // empty string, which submitTransfer then reads as 0 and setTransferAmountPercentage
            // replaces with the USD balance; with duplicate asset types, toMap keeps the last
            // entry.
            walletRepository.getMultiAssetBalances()
                .onSuccess { list ->
                    // Entries without an asset type are skipped
                    val balances = list.mapNotNull { b ->
                        val type = b.asset_type
                        if (type.isNullOrBlank()) null else type to (b.available ?: "")
                    }.toMap()
                    _state.update { it.copy(transferAssetBalances = balances) }
                }
        }
    }

    private fun loadTransferLimits() {
        viewModelScope.launch {
            _state.update { it.copy(transferLimitsLoading = true) }
            // The limit fields are copied from the response as given; on failure the previous
            // values stay.
            walletRepository.getTransferLimits()
                .onSuccess { limits ->
                    _state.update {
                        it.copy(
                            transferDailyUsed = limits.daily_used,
                            transferDailyLimit = limits.daily_limit,
                            transferWeeklyUsed = limits.weekly_used,
                            transferWeeklyLimit = limits.weekly_limit,
                            transferMonthlyUsed = limits.monthly_used,
                            transferMonthlyLimit = limits.monthly_limit,
                            transferLimitsLoading = false
                        )
                    }
                }
                .onFailure {
                    _state.update { current -> current.copy(transferLimitsLoading = false) }
                }
        }
    }

    private fun loadApiKeys() {
        viewModelScope.launch {
            _state.update { it.copy(apiKeysLoading = true) }
            // On failure the previous key list stays and only the loading flag is cleared.
            marketplaceRepository.getApiKeys().onSuccess { keys ->
                _state.update {
                    it.copy(
                        apiKeysLoading = false,
                        apiKeys = keys,
                    )
                }
            }.onFailure {
                _state.update { it.copy(apiKeysLoading = false) }
            }
        }
    }

    private fun submitCreateApiKey() {
        val dlg = _state.value.apiKeyDialog
        // A blank name does nothing. The dialog values are read before the launch and the name is
        // trimmed before it is sent.
        if (dlg.name.isBlank()) return
        viewModelScope.launch {
            _state.update { it.copy(apiKeyDialog = it.apiKeyDialog.copy(inProgress = true)) }
            val name = dlg.name.trim()
            val scopes = dlg.scopes
            marketplaceRepository.createApiKey(name = name, scopes = scopes).onSuccess { created ->
                _state.update {
                    // The new key is prepended locally without a reload; the fifth constructor
                    // argument is passed as null.
                    it.copy(
                        apiKeys = listOf(
                            CabinetApiKey(
                                created.id,
                                created.name,
                                created.keyPrefix,
                                created.scopes,
                                null,
                                created.createdAt,
                            )
                        ) + it.apiKeys,
                        apiKeyDialog = ApiKeyDialogState(createdKey = created.fullKey),
                    )
                }
                // The full key travels both in the dialog state and in this effect.
                _effects.send(CabinetEffect.ApiKeyCreated(created.fullKey))
            }.onFailure { e ->
                _state.update { it.copy(apiKeyDialog = it.apiKeyDialog.copy(inProgress = false)) }
                _effects.send(
                    CabinetEffect.ShowError(
                        messageRes = com.raldenor.feature.customercabinet.R.string.cabinet_api_key_create_error,
                        args = listOf(e.message ?: ""),
                    )
                )
            }
        }
    }

    private fun toggleTheme() {
        viewModelScope.launch {
            val current = userPreferences.themeMode.first()
            // Cycles SYSTEM to LIGHT to DARK and back to SYSTEM, reading the current mode once
            // with first().
            val next = when (current) {
                ThemeMode.SYSTEM -> ThemeMode.LIGHT
                ThemeMode.LIGHT -> ThemeMode.DARK
                ThemeMode.DARK -> ThemeMode.SYSTEM
            }
            userPreferences.setThemeMode(next)
        }
    }

    private fun deleteApiKey(keyId: String) {
        viewModelScope.launch {
            // The key leaves the local list only after the server confirms; a failure is only
            // logged and no effect reaches the user.
            marketplaceRepository.deleteApiKey(keyId).onSuccess {
                _state.update {
                    it.copy(apiKeys = it.apiKeys.filter { k -> k.id != keyId })
                }
            }.onFailure { e ->
                Log.e("CabinetViewModel", "deleteApiKey failed", e)
            }
        }
    }
}
