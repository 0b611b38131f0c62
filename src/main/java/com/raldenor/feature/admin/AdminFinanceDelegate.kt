/*
 * Drives the finance part of an admin screen. It loads an overview, the withdrawal and transfer
 * lists and the provider withdrawals from AdminRepository, and it tracks the selected item and the
 * state of the approve, reject, retry and reverse dialogs. All state lives in one MutableStateFlow
 * of FinanceState, changed only through copy inside update, while one-off messages go out through
 * a buffered Channel. Each load runs in the supplied scope, sets its own loading flag and clears
 * it on success, on error or on an exception. An action needs an open dialog to store the pending
 * action, item id and item type first; executeAction then calls the repository and reloads the
 * affected data.
 */
package com.raldenor.feature.admin

import android.content.Context
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.model.AdminFinanceOverview
import com.raldenor.domain.server.model.AdminProviderWithdrawal
import com.raldenor.domain.server.model.AdminTransfer
import com.raldenor.domain.server.model.AdminWithdrawal
import com.raldenor.domain.server.repository.AdminRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Does no work of its own at construction; nothing loads until loadAll or a single load method is
 * called.
 */
class AdminFinanceDelegate(
    private val adminRepository: AdminRepository,
    private val scope: CoroutineScope,
    private val context: Context,
) {

    /**
     * Immutable snapshot of the finance UI, where the defaults mean no data, nothing loading and
     * no dialog open. pendingAction, pendingItemId and pendingItemType together describe the
     * action that executeAction will run. rejectReason carries the text for both reject and
     * reverse calls.
     */
    data class FinanceState(
        val overview: AdminFinanceOverview? = null,
        val withdrawals: List<AdminWithdrawal> = emptyList(),
        val withdrawalFilter: String? = null,
        val withdrawalsPage: Int = 1,
        val transfers: List<AdminTransfer> = emptyList(),
        val transferFilter: String? = null,
        val transfersPage: Int = 1,
        val providerWithdrawals: List<AdminProviderWithdrawal> = emptyList(),
        val isLoadingOverview: Boolean = false,
        val isLoadingWithdrawals: Boolean = false,
        val isLoadingTransfers: Boolean = false,
        val isLoadingProviders: Boolean = false,
        val errorMessage: String? = null,
        val successMessage: String? = null,
        // Selection + dialog state
        val selectedWithdrawal: AdminWithdrawal? = null,
        val selectedTransfer: AdminTransfer? = null,
        val showRejectDialog: Boolean = false,
        val showConfirmDialog: Boolean = false,
        val pendingAction: String? = null,
        val pendingItemId: String? = null,
        val pendingItemType: String? = null,
        val rejectReason: String = "",
        val financeSubTab: Int = 0,
    )

    /**
     * Single source of truth for this delegate, and every mutation goes through update so that
     * concurrent coroutines do not lose each other's changes.
     */
    private val _state = MutableStateFlow(FinanceState())
    val state: StateFlow<FinanceState> = _state.asStateFlow()

    /**
     * With a BUFFERED channel, send suspends only when the buffer is full, and effects sent before
     * anyone collects wait in the buffer; receiveAsFlow hands each effect to exactly one
     * collector.
     */
    private val _effect = Channel<AdminEffect>(Channel.BUFFERED)
    val effect: Flow<AdminEffect> = _effect.receiveAsFlow()

    /**
     * Keep the latest withdrawal and transfer loads so that a newer load can cancel the older one;
     * overview and provider loads have no such handle, so overlapping calls of those run side by
     * side.
     */
    private var withdrawalsJob: Job? = null
    private var transfersJob: Job? = null

    /**
     * Starts four independent coroutines, so they can finish in any order regardless of call
     * order.
     */
    fun loadAll() {
        loadOverview()
        loadWithdrawals()
        loadTransfers()
        loadProviders()
    }

    /**
     * Only this load clears and sets errorMessage; the list loads report failures only through
     * effects.
     */
    fun loadOverview() {
        scope.launch {
            _state.update { it.copy(isLoadingOverview = true, errorMessage = null) }
            try {
                when (val result = adminRepository.getFinanceOverview()) {
                    is Result.Success -> {
                        _state.update {
                            it.copy(isLoadingOverview = false, overview = result.data)
                        }
                    }
                    is Result.Error -> {
                        _state.update {
                            it.copy(isLoadingOverview = false, errorMessage = result.error.message)
                        }
                        // An error is both stored in state and sent as an effect, e.g. a message
                        // "timeout" becomes "Finance overview failed: timeout".
                        _effect.send(AdminEffect.ShowError("Finance overview failed: ${result.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                // CancellationException is rethrown so that scope cancellation ends the coroutine
                // instead of being reported as a failure; on the JVM, the coroutines
                // CancellationException is this same java.util.concurrent type.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isLoadingOverview = false) }
                _effect.send(AdminEffect.ShowError("Finance overview error: ${e.message}"))
            }
        }
    }

    /**
     * The default argument is read at call time, so loadWithdrawals() refetches with the current
     * filter, while an explicit null clears it.
     */
    fun loadWithdrawals(filter: String? = _state.value.withdrawalFilter) {
        // Cancelling the previous run stops a slower old response from overwriting the list
        // fetched for a newer filter; the cancelled run rethrows, and the new run sets the loading
        // flag again.
        withdrawalsJob?.cancel()
        withdrawalsJob = scope.launch {
            // The filter is written to state only once the new coroutine starts, not at the moment
            // of the call.
            _state.update { it.copy(withdrawalFilter = filter, isLoadingWithdrawals = true) }
            try {
                // Always asks for page 1 and replaces the whole list with its items;
                // withdrawalsPage is never changed here.
                when (val result = adminRepository.getWithdrawals(filter, 1)) {
                    is Result.Success -> {
                        _state.update {
                            it.copy(
                                isLoadingWithdrawals = false,
                                withdrawals = result.data.items,
                            )
                        }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(isLoadingWithdrawals = false) }
                        _effect.send(AdminEffect.ShowError("Withdrawals load failed: ${result.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isLoadingWithdrawals = false) }
                _effect.send(AdminEffect.ShowError("Withdrawals error: ${e.message}"))
            }
        }
    }

    /**
     * Mirrors loadWithdrawals for transfers, with the same default-filter and cancellation
     * behaviour.
     */
    fun loadTransfers(filter: String? = _state.value.transferFilter) {
        transfersJob?.cancel()
        transfersJob = scope.launch {
            _state.update { it.copy(transferFilter = filter, isLoadingTransfers = true) }
            try {
                // Always page 1, so the transfer list holds only the first page returned.
                when (val result = adminRepository.getTransfers(filter, 1)) {
                    is Result.Success -> {
                        _state.update {
                            it.copy(
                                isLoadingTransfers = false,
                                transfers = result.data.items,
                            )
                        }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(isLoadingTransfers = false) }
                        _effect.send(AdminEffect.ShowError("Transfers load failed: ${result.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isLoadingTransfers = false) }
                _effect.send(AdminEffect.ShowError("Transfers error: ${e.message}"))
            }
        }
    }

    /**
     * Takes no filter and no job handle; it always fetches page 1 of provider withdrawals.
     */
    fun loadProviders() {
        scope.launch {
            _state.update { it.copy(isLoadingProviders = true) }
            try {
                when (val result = adminRepository.getProviderWithdrawals(1)) {
                    is Result.Success -> {
                        _state.update {
                            it.copy(
                                isLoadingProviders = false,
                                providerWithdrawals = result.data.items,
                            )
                        }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(isLoadingProviders = false) }
                        _effect.send(AdminEffect.ShowError("Provider withdrawals load failed: ${result.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isLoadingProviders = false) }
                _effect.send(AdminEffect.ShowError("Provider withdrawals error: ${e.message}"))
            }
        }
    }

    // --- Selection & filter actions ---

    fun selectWithdrawal(item: AdminWithdrawal?) {
        // Passing null clears the selection.
        _state.update { it.copy(selectedWithdrawal = item) }
    }

    fun selectTransfer(item: AdminTransfer?) {
        _state.update { it.copy(selectedTransfer = item) }
    }

    /**
     * Reloads at once; the new filter reaches state when the reload's coroutine runs.
     */
    fun setWithdrawalFilter(filter: String?) {
        loadWithdrawals(filter)
    }

    fun setTransferFilter(filter: String?) {
        loadTransfers(filter)
    }

    /**
     * Stores the index without any range check.
     */
    fun setSubTab(index: Int) {
        _state.update { it.copy(financeSubTab = index) }
    }

    // --- Approve / Reject / Retry dialogs ---

    fun openRejectDialog(itemId: String, type: String) {
        // Closes the confirm dialog so that only one dialog is open, and empties rejectReason so
        // that earlier text is not submitted for a new item.
        _state.update {
            it.copy(
                showRejectDialog = true,
                showConfirmDialog = false,
                pendingAction = "reject",
                pendingItemId = itemId,
                pendingItemType = type,
                rejectReason = "",
            )
        }
    }

    /**
     * Leaves rejectReason unchanged, and executeAction passes that value on for a reverse.
     */
    fun openConfirmDialog(itemId: String, action: String, type: String) {
        _state.update {
            it.copy(
                showRejectDialog = false,
                showConfirmDialog = true,
                pendingAction = action,
                pendingItemId = itemId,
                pendingItemType = type,
            )
        }
    }

    /**
     * Nulling the pending fields makes any later executeAction return without doing anything.
     */
    fun dismissDialogs() {
        _state.update {
            it.copy(
                showRejectDialog = false,
                showConfirmDialog = false,
                pendingAction = null,
                pendingItemId = null,
                pendingItemType = null,
                rejectReason = "",
            )
        }
    }

    fun setRejectReason(reason: String) {
        _state.update { it.copy(rejectReason = reason) }
    }

    fun executeAction() {
        // The snapshot is taken before dismissDialogs resets state, so the ids and the reject
        // reason survive for the coroutine below.
        val s = _state.value
        // If any pending field is null, it returns without dismissing the dialogs.
        val action = s.pendingAction ?: return
        val itemId = s.pendingItemId ?: return
        val itemType = s.pendingItemType ?: return
        // Dismissing before launching closes the dialog at once, and a repeated call then finds
        // pendingAction null and does nothing.
        dismissDialogs()

        scope.launch {
            try {
                // Only five action and type pairs are handled; for example "approve" with
                // "withdrawal" reaches else and ends silently, after the dialog has already
                // closed.
                val result = when {
                    action == "retry" && itemType == "withdrawal" ->
                        adminRepository.retryWithdrawal(itemId)
                    action == "reject" && itemType == "withdrawal" ->
                        adminRepository.rejectWithdrawal(itemId, s.rejectReason)
                    action == "approve" && itemType == "transfer" ->
                        adminRepository.approveTransfer(itemId)
                    action == "reject" && itemType == "transfer" ->
                        adminRepository.rejectTransfer(itemId, s.rejectReason)
                    action == "reverse" && itemType == "transfer" ->
                        adminRepository.reverseTransfer(itemId, s.rejectReason)
                    else -> return@launch
                }
                when (result) {
                    is Result.Success -> {
                        val msg = when (action) {
                            "approve" -> "Approved successfully"
                            "reject" -> "Rejected successfully"
                            "retry" -> "Withdrawal retry initiated"
                            "reverse" -> "Reversed successfully"
                            else -> "Action completed"
                        }
                        // The success message is sent before the reloads are started.
                        _effect.send(AdminEffect.ShowSuccess(msg))
                        // Refreshes the overview and only the list of the affected type, each
                        // using its current filter through the default arguments; provider
                        // withdrawals are not reloaded.
                        when (itemType) {
                            "withdrawal" -> {
                                loadOverview()
                                loadWithdrawals()
                            }
                            "transfer" -> {
                                loadOverview()
                                loadTransfers()
                            }
                        }
                    }
                    is Result.Error -> _effect.send(AdminEffect.ShowError("Action failed: ${result.error.message}"))
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _effect.send(AdminEffect.ShowError("Action error: ${e.message}"))
            }
        }
    }

    /**
     * Copies a snapshot of the current state, so later changes need another call.
     * financeIsLoadingOverview reflects only the overview load.
     */
    fun applyTo(adminState: AdminState): AdminState {
        // Reads the state once so that every copied field comes from the same snapshot.
        val s = _state.value
        return adminState.copy(
            financeOverview = s.overview,
            financeWithdrawals = s.withdrawals,
            financeWithdrawalFilter = s.withdrawalFilter,
            financeTransfers = s.transfers,
            financeTransferFilter = s.transferFilter,
            financeProviderWithdrawals = s.providerWithdrawals,
            financeIsLoadingOverview = s.isLoadingOverview,
            financeIsLoadingWithdrawals = s.isLoadingWithdrawals,
            financeIsLoadingTransfers = s.isLoadingTransfers,
            financeIsLoadingProviders = s.isLoadingProviders,
            financeError = s.errorMessage,
            financeSuccess = s.successMessage,
            financeSelectedWithdrawal = s.selectedWithdrawal,
            financeSelectedTransfer = s.selectedTransfer,
            financeShowRejectDialog = s.showRejectDialog,
            financeShowConfirmDialog = s.showConfirmDialog,
            financePendingAction = s.pendingAction,
            financePendingItemId = s.pendingItemId,
            financePendingItemType = s.pendingItemType,
            financeRejectReason = s.rejectReason,
            financeSubTab = s.financeSubTab,
        )
    }

}
