/*
 * Runs the agent cabinet screen. A single AgentCabinetState lives in a StateFlow, and coroutines
 * launched in viewModelScope rebuild it through copy-based updates. There is one loader per
 * section (balance, dashboard, servers, orders, reviews). Each loader sets its own loading flag,
 * calls the repository and then writes either the data or an error message, so sections load and
 * fail independently. The UI reads the state and sends AgentCabinetIntent values to onIntent.
 * Server start, stop and restart mark the affected server, then reload the server list on success.
 * That reload decides whether a background poll runs while any server is STARTING or MIGRATING.
 */
package com.raldenor.feature.agentcabinet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.util.ResourceProvider
import com.raldenor.core.data.repository.NetworkPulseData
import com.raldenor.core.data.repository.NetworkPulseRepository
import com.raldenor.domain.marketplace.model.ServerInstance
import com.raldenor.domain.marketplace.model.ServerStatus
import com.raldenor.domain.marketplace.repository.MarketplaceRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.RoundingMode
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class AgentCabinetViewModel @Inject constructor(
    private val marketplaceRepository: MarketplaceRepository,
    private val networkPulseRepository: NetworkPulseRepository,
    private val resourceProvider: ResourceProvider
) : ViewModel() {

    /**
     * Exposes the repository's flow directly; nothing in this class writes to it.
     */
    val networkPulse: StateFlow<NetworkPulseData?> = networkPulseRepository.pulse

    /**
     * All screen state lives here, and every write goes through update with a copy. Update applies
     * the lambda atomically and retries on contention, so fields changed by another coroutine in
     * the meantime are kept.
     */
    private val _state = MutableStateFlow(AgentCabinetState())
    val state: StateFlow<AgentCabinetState> = _state.asStateFlow()

    /**
     * Handle to the current poll loop, or null when none runs. startPollingIfNeeded checks it so
     * that it never starts a second loop while one is active.
     */
    private var serverPollingJob: Job? = null

    /**
     * All five loads are started at once without waiting. Each launches its own coroutine, so
     * their results can arrive and be written in any order.
     */
    init {
        loadUnifiedBalance()
        loadDashboard()
        loadServers()
        loadOrders()
        loadReviews()
    }

    /**
     * Single entry point for UI events. SwitchTab stores the tab before loading, so a later
     * RetryCurrentTab acts on the tab the user is now on.
     */
    fun onIntent(intent: AgentCabinetIntent) {
        when (intent) {
            is AgentCabinetIntent.SwitchTab -> {
                _state.update { it.copy(activeTab = intent.tab) }
                loadTabDataIfNeeded(intent.tab)
            }
            is AgentCabinetIntent.LoadDashboard -> loadDashboard()
            is AgentCabinetIntent.LoadServers -> loadServers()
            is AgentCabinetIntent.LoadOrders -> loadOrders()
            is AgentCabinetIntent.LoadReviews -> loadReviews()
            is AgentCabinetIntent.RetryCurrentTab -> retryCurrentTab()
            is AgentCabinetIntent.StartServer -> startServer(intent.serverId)
            is AgentCabinetIntent.StopServer -> stopServer(intent.serverId)
            is AgentCabinetIntent.RestartServer -> restartServer(intent.serverId)
            is AgentCabinetIntent.DismissTaskError -> _state.update { it.copy(taskActionError = null) }
            is AgentCabinetIntent.PurchaseAccess -> purchaseAccess(intent.planId)
            is AgentCabinetIntent.DismissPurchaseError -> _state.update { it.copy(purchaseError = null) }
        }
    }

    /**
     * Public method to refresh balance.
     */
    fun refreshBalance() {
        // Starts another balance load. If one is already running, two requests are in flight, and
        // whichever finishes last sets the shown balance.
        loadUnifiedBalance()
    }

    /**
     * The dashboard reloads on every visit unless it is already loading, while list tabs load only
     * when their list is empty. A list that loaded successfully but came back empty is fetched
     * again on each switch. TASKS shares the server list, so visiting it after SERVERS fetches
     * nothing.
     */
    private fun loadTabDataIfNeeded(tab: AgentCabinetTab) {
        val state = _state.value
        when (tab) {
            AgentCabinetTab.DASHBOARD -> if (!state.isDashboardLoading) loadDashboard()
            AgentCabinetTab.SERVERS -> if (state.servers.isEmpty() && !state.isServersLoading) loadServers()
            AgentCabinetTab.ORDERS -> if (state.orders.isEmpty() && !state.isOrdersLoading) loadOrders()
            AgentCabinetTab.REVIEWS -> if (state.reviews.isEmpty() && !state.isReviewsLoading) loadReviews()
            // Tasks tab reuses the servers list.
            AgentCabinetTab.TASKS -> if (state.servers.isEmpty() && !state.isServersLoading) loadServers()
        }
    }

    /**
     * Unlike loadTabDataIfNeeded, this loads the active tab unconditionally, even if a load for it
     * is already running.
     */
    private fun retryCurrentTab() {
        when (_state.value.activeTab) {
            AgentCabinetTab.DASHBOARD -> loadDashboard()
            AgentCabinetTab.SERVERS -> loadServers()
            AgentCabinetTab.ORDERS -> loadOrders()
            AgentCabinetTab.REVIEWS -> loadReviews()
            AgentCabinetTab.TASKS -> loadServers()
        }
    }

    private fun loadServers() {
        viewModelScope.launch {
            // The old error is cleared together with setting the loading flag, so a retry hides
            // the previous message while the new request runs.
            _state.update { it.copy(isServersLoading = true, serversError = null) }
            try {
                marketplaceRepository.getMyServers()
                    .onSuccess { servers ->
                        _state.update { it.copy(servers = servers, isServersLoading = false) }
                        // Every successful list load re-evaluates polling: transitional servers
                        // start the loop, otherwise any running loop is cancelled.
                        startPollingIfNeeded(servers)
                    }
                    .onFailure { throwable ->
                        _state.update {
                            it.copy(
                                isServersLoading = false,
                                serversError = throwable.message ?: "Failed to load servers"
                            )
                        }
                    }
            } catch (e: CancellationException) {
                // Cancellation is rethrown before the generic Exception catch, so a cleared
                // ViewModel ends the coroutine instead of writing an error message into state.
                throw e
            } catch (e: Exception) {
                // A thrown exception is treated like a failed result, with the same fallback text
                // when the message is null.
                _state.update {
                    it.copy(
                        isServersLoading = false,
                        serversError = e.message ?: "Failed to load servers"
                    )
                }
            }
        }
    }

    /**
     * Same steps as loadServers, without the polling follow-up.
     */
    private fun loadOrders() {
        viewModelScope.launch {
            _state.update { it.copy(isOrdersLoading = true, ordersError = null) }
            try {
                marketplaceRepository.getMyOrders()
                    .onSuccess { orders ->
                        _state.update { it.copy(orders = orders, isOrdersLoading = false) }
                    }
                    .onFailure { throwable ->
                        _state.update {
                            it.copy(
                                isOrdersLoading = false,
                                ordersError = throwable.message ?: "Failed to load orders"
                            )
                        }
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        isOrdersLoading = false,
                        ordersError = e.message ?: "Failed to load orders"
                    )
                }
            }
        }
    }

    /**
     * Same steps as loadOrders, writing the reviews fields.
     */
    private fun loadReviews() {
        viewModelScope.launch {
            _state.update { it.copy(isReviewsLoading = true, reviewsError = null) }
            try {
                marketplaceRepository.getMyReviews()
                    .onSuccess { reviews ->
                        _state.update { it.copy(reviews = reviews, isReviewsLoading = false) }
                    }
                    .onFailure { throwable ->
                        _state.update {
                            it.copy(
                                isReviewsLoading = false,
                                reviewsError = throwable.message ?: "Failed to load reviews"
                            )
                        }
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        isReviewsLoading = false,
                        reviewsError = e.message ?: "Failed to load reviews"
                    )
                }
            }
        }
    }

    fun startServer(serverId: String) {
        viewModelScope.launch {
            // actioningServerId holds only one id. Starting a second action before the first ends
            // overwrites it, and whichever action ends first sets it back to null.
            _state.update { it.copy(actioningServerId = serverId, taskActionError = null) }
            try {
                marketplaceRepository.startServer(serverId)
                    .onSuccess {
                        _state.update { it.copy(actioningServerId = null) }
                        // On success the list is reloaded rather than patched locally, which also
                        // lets startPollingIfNeeded see the server's new status.
                        loadServers()
                    }
                    .onFailure { throwable ->
                        _state.update {
                            it.copy(
                                actioningServerId = null,
                                taskActionError = throwable.message ?: "Failed to start server"
                            )
                        }
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        actioningServerId = null,
                        taskActionError = e.message ?: "Failed to start server"
                    )
                }
            }
        }
    }

    fun stopServer(serverId: String) {
        viewModelScope.launch {
            // Mirrors startServer. Errors go to taskActionError, which stays set until
            // DismissTaskError or the next server action clears it.
            _state.update { it.copy(actioningServerId = serverId, taskActionError = null) }
            try {
                marketplaceRepository.stopServer(serverId)
                    .onSuccess {
                        _state.update { it.copy(actioningServerId = null) }
                        loadServers()
                    }
                    .onFailure { throwable ->
                        _state.update {
                            it.copy(
                                actioningServerId = null,
                                taskActionError = throwable.message ?: "Failed to stop server"
                            )
                        }
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        actioningServerId = null,
                        taskActionError = e.message ?: "Failed to stop server"
                    )
                }
            }
        }
    }

    fun restartServer(serverId: String) {
        viewModelScope.launch {
            // Mirrors startServer, using the restart call and its own fallback message.
            _state.update { it.copy(actioningServerId = serverId, taskActionError = null) }
            try {
                marketplaceRepository.restartServer(serverId)
                    .onSuccess {
                        _state.update { it.copy(actioningServerId = null) }
                        loadServers()
                    }
                    .onFailure { throwable ->
                        _state.update {
                            it.copy(
                                actioningServerId = null,
                                taskActionError = throwable.message ?: "Failed to restart server"
                            )
                        }
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        actioningServerId = null,
                        taskActionError = e.message ?: "Failed to restart server"
                    )
                }
            }
        }
    }

    /**
     * Starts periodic polling when any server has a transitional status (STARTING / MIGRATING).
     * Stops polling automatically when no transitional statuses remain.
     */
    private fun startPollingIfNeeded(servers: List<ServerInstance>) {
        // Only STARTING and MIGRATING count as transitional; any other status lets polling stop.
        val hasTransitional = servers.any {
            it.status == ServerStatus.STARTING || it.status == ServerStatus.MIGRATING
        }
        if (hasTransitional) {
            // Returning here keeps a single loop when several list loads succeed while a poll is
            // already running.
            if (serverPollingJob?.isActive == true) return // already polling
            serverPollingJob = viewModelScope.launch {
                var attempts = 0
                // Caps the loop at MAX_POLL_ATTEMPTS fetches: 120 × 5,000 ms = 600,000 ms, about
                // ten minutes plus request time. The delay comes first because the caller has just
                // fetched the list.
                while (isActive && attempts < MAX_POLL_ATTEMPTS) {
                    delay(POLLING_INTERVAL_MS)
                    attempts++
                    marketplaceRepository.getMyServers()
                        .onSuccess { updated ->
                            _state.update { it.copy(servers = updated) }
                            // Reads the list back from state after the update, which at that point
                            // holds the updated list unless another coroutine wrote servers in
                            // between.
                            val stillTransitional = _state.value.servers.any {
                                it.status == ServerStatus.STARTING || it.status == ServerStatus.MIGRATING
                            }
                            if (!stillTransitional) {
                                serverPollingJob = null
                                // Ends the whole polling coroutine from inside the onSuccess
                                // lambda. A failed fetch has no handler here, so it still uses up
                                // an attempt and the loop continues.
                                return@launch
                            }
                        }
                }
                // Reached when the attempts run out while servers are still transitional. Clearing
                // the handle lets a later list load start a fresh loop.
                serverPollingJob = null
            }
        } else {
            // No server is transitional any more, so any running loop is cancelled and forgotten.
            serverPollingJob?.cancel()
            serverPollingJob = null
        }
    }

    override fun onCleared() {
        super.onCleared()
        // viewModelScope is cancelled on clear as well; this call also stops the poll loop
        // directly.
        serverPollingJob?.cancel()
    }

    /**
     * No repository call is made here. The dashboard is filled with fixed access info (status
     * "inactive" and two plans), so the catch branches only guard the state update itself.
     */
    private fun loadDashboard() {
        viewModelScope.launch {
            _state.update { it.copy(isDashboardLoading = true) }
            try {
                // Dashboard shows placeholder access info
                _state.update {
                    // Starter offers 100 sessions for 9.99 USDT or 50 PNODE, and Pro offers 500
                    // sessions for 39.99 USDT or 200 PNODE.
                    it.copy(
                        accessInfo = AgentAccessInfo(
                            status = "inactive",
                            availablePlans = listOf(
                                AgentAccessPlan(
                                    id = "starter",
                                    name = "Starter",
                                    sessions = 100,
                                    priceUsdt = 9.99,
                                    pricePnode = 50.0,
                                ),
                                AgentAccessPlan(
                                    id = "pro",
                                    name = "Pro",
                                    sessions = 500,
                                    priceUsdt = 39.99,
                                    pricePnode = 200.0,
                                ),
                            ),
                        ),
                        isDashboardLoading = false,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isDashboardLoading = false) }
            }
        }
    }

    /**
     * Every call ends with the localized "not available" string in purchaseError. The message
     * remains visible until DismissPurchaseError clears it or the next purchase attempt resets it.
     */
    private fun purchaseAccess(planId: String) {
        viewModelScope.launch {
            // isPurchasing is set and cleared within the same coroutine with no suspension between
            // the two updates, so observers may see only the final state.
            _state.update { it.copy(isPurchasing = true, purchaseError = null) }
            try {
                // Purchase access is reported as not available
                _state.update {
                    it.copy(
                        isPurchasing = false,
                        purchaseError = resourceProvider.getString(
                            com.raldenor.core.common.R.string.agent_purchase_not_available
                        )
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Reached only if building the error message throws, for example when the string
                // lookup fails.
                _state.update {
                    it.copy(
                        isPurchasing = false,
                        purchaseError = e.message ?: "Purchase failed"
                    )
                }
            }
        }
    }

    private companion object {
        /**
         * Wait between poll fetches, applied before each fetch including the first.
         */
        const val POLLING_INTERVAL_MS = 5_000L
        const val MAX_POLL_ATTEMPTS = 120 // 10 minutes max
    }

    /**
     * Balance failures go to the general error field rather than a section-specific one, and a
     * successful load clears that field.
     */
    private fun loadUnifiedBalance() {
        viewModelScope.launch {
            _state.update { it.copy(isBalanceLoading = true) }
            try {
                marketplaceRepository.getUnifiedBalance()
                    .onSuccess { data ->
                        // Round to 2 decimal places
                        _state.update {
                            // Both amounts are rounded HALF_UP to two decimal places: 12.345
                            // becomes 12.35 and 12.344 becomes 12.34. setScale returns a new
                            // value, so the repository data is not changed.
                            it.copy(
                                availableBalanceUsd = data.customerBalance.setScale(2, RoundingMode.HALF_UP),
                                pendingBalanceUsd = data.pendingEarnings.setScale(2, RoundingMode.HALF_UP),
                                isBalanceLoading = false,
                                error = null,
                            )
                        }
                    }
                    .onFailure { throwable ->
                        _state.update {
                            it.copy(
                                isBalanceLoading = false,
                                error = throwable.message ?: "Failed to load balance",
                            )
                        }
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        isBalanceLoading = false,
                        error = e.message ?: "Failed to load balance",
                    )
                }
            }
        }
    }
}
