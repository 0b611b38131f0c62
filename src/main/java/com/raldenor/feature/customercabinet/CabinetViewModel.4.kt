/*
 * Builds the customer cabinet screen state in one MutableStateFlow. loadData marks the state as
 * loading, then runs six requests at the same time, each wrapped by safeResult so that a thrown
 * exception becomes a failed Result. After all six finish, a single update merges only the
 * successful sections into the previous state, so a failed section keeps its old value. It also
 * records which sections failed and whether any content has loaded. selectTab changes only the
 * selected tab.
 */
package com.raldenor.feature.customercabinet

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CabinetViewModel(
    private val apiClient: MarketplaceApiClient,
) : ViewModel() {
    /**
     * Every write goes through update, which applies its lambda to the current value, so a tab
     * change made during a load survives the final merge.
     */
    private val _state = MutableStateFlow(CabinetState())

    /** Load all cabinet sections independently; one failed endpoint must not blank the screen. */
    private fun loadData() {
        viewModelScope.launch {
            // Preserve already loaded content across refreshes.
            _state.update {
                it.copy(
                    isLoading = true,
                    error = null,
                )
            }

            // These async children run inside the launched coroutine, and an uncaught failure in
            // one would cancel the parent and its siblings; safeResult prevents that by returning
            // a failure instead.
            val serversDeferred = async { safeResult { getMyInstances() } }
            val ordersDeferred = async { safeResult { getCustomerOrders() } }
            val balanceDeferred = async { safeResult { getCustomerBalanceInfo() } }
            val unifiedBalanceDeferred = async { safeResult { apiClient.getUnifiedBalance() } }
            val reviewsDeferred = async { safeResult { getCustomerReviews() } }
            val tasksDeferred = async { safeResult { apiClient.getCustomerTasks() } }

            // The six requests already run concurrently, so the order of these awaits does not
            // change the total wait, which is set by the slowest request.
            val serversResult = serversDeferred.await()
            val ordersResult = ordersDeferred.await()
            val balanceResult = balanceDeferred.await()
            val unifiedBalanceResult = unifiedBalanceDeferred.await()
            val reviewsResult = reviewsDeferred.await()
            val tasksResult = tasksDeferred.await()

            val failedSections =
                listOfNotNull(
                    "servers".takeIf { serversResult.isFailure },
                    "orders".takeIf { ordersResult.isFailure },
                    "billing".takeIf { balanceResult.isFailure },
                    "reviews".takeIf { reviewsResult.isFailure },
                    "tasks".takeIf { tasksResult.isFailure },
                )
            // For example, if only reviews fails, failedSections is ["reviews"], so error becomes
            // cabinet_error_loading while the other five sections still update.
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

            _state.update { state ->
                state.copy(
                    isLoading = false,
                    error = loadError,
                    hasLoadedContent = state.hasLoadedContent || loadedAnySection,
                ).let { nextState ->
                    if (serversResult.isSuccess) nextState.copy(myInstances = serversResult.getOrNull()) else nextState
                }.let { nextState ->
                    if (ordersResult.isSuccess) nextState.copy(orders = ordersResult.getOrNull()) else nextState
                }.let { nextState ->
                    if (balanceResult.isSuccess) nextState.copy(balanceInfo = balanceResult.getOrNull()) else nextState
                }.let { nextState ->
                    if (unifiedBalanceResult.isSuccess) {
                        nextState.copy(
                            unifiedBalance = unifiedBalanceResult.getOrNull()?.customerBalance,
                            pendingEarnings = unifiedBalanceResult.getOrNull()?.pendingEarnings,
                        )
                    } else {
                        nextState
                    }
                }.let { nextState ->
                    if (reviewsResult.isSuccess) {
                        val reviews = reviewsResult.getOrNull()
                        // A null reviews list gives an empty set here, so reviewedOrderIds stays
                        // consistent with reviews.
                        val reviewedOrderIds =
                            reviews
                                .orEmpty()
                                .map { review -> review.orderId }
                                .toSet()
                        nextState.copy(
                            reviews = reviews,
                            reviewedOrderIds = reviewedOrderIds,
                        )
                    } else {
                        nextState
                    }
                }.let { nextState ->
                    if (tasksResult.isSuccess) nextState.copy(tasks = tasksResult.getOrNull()) else nextState
                }
            }
        }
    }

    private fun selectTab(tab: CabinetTab) {
        _state.update { it.copy(selectedTab = tab) }
    }

    /** Runs [block] and turns any thrown exception other than cancellation into a failed Result. */
    private suspend fun <T> safeResult(block: suspend () -> Result<T>): Result<T> =
        try {
            block()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that clearing viewModelScope still stops the load;
            // storing it as a failure would let the coroutine continue into the state update.
            throw e
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            Result.failure(e)
        }
}
