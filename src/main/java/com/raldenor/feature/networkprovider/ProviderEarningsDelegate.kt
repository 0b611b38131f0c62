/*
 * Fetches a network provider's earnings, balance, stats, assignments, active servers and ads from
 * ProviderApi and merges each result into the shared MutableStateFlow with state.update and copy.
 * Each load method launches its own coroutine in the supplied scope and returns at once, so
 * several loads can run together and finish in any order. The earnings and assignment loads
 * compare the state before the request with the new response to raise NetworkNotifier
 * notifications, but only after the first load. startEarningsRefresh runs a polling loop that
 * fires four of the loads every cycle, and cancelRefresh stops it.
 */
package com.raldenor.feature.networkprovider

import android.content.Context
import com.raldenor.core.common.R
import com.raldenor.core.common.notification.NetworkNotifier
import com.raldenor.core.network.api.ProviderApi
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Delegate handling earnings, balance, stats, assignments, active servers and provider ads loading.
 */
class ProviderEarningsDelegate(
    private val providerApi: ProviderApi,
    private val networkNotifier: NetworkNotifier,
    private val context: Context,
    private val scope: CoroutineScope,
    private val state: MutableStateFlow<NetworkProviderState>,
    private val onEffect: suspend (NetworkProviderEffect) -> Unit,
) {

    /**
     * Holds the polling loop. Only one loop exists at a time, because startEarningsRefresh cancels
     * any earlier one before it starts a new one.
     */
    private var earningsRefreshJob: Job? = null

    /**
     * Reads the previous total, rating and loading flag before the request, because the
     * notification checks need the values from before this call's own update.
     */
    fun loadEarnings() {
        scope.launch {
            val previousTotal = state.value.totalEarned
            val previousRating = state.value.averageRating
            // The code below sets isEarningsLoading to false on every path and never sets it back
            // to true, so only calls made while the state still shows the first load count as
            // initial. Every later call is treated as a refresh and may notify.
            val isInitialLoad = state.value.isEarningsLoading
            try {
                val response = providerApi.getEarnings()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        state.update {
                            it.copy(
                                todayEarned = body.todayEarned,
                                weekEarned = body.weekEarned,
                                monthEarned = body.monthEarned,
                                totalEarned = body.totalEarned,
                                pendingEarnings = body.pendingEarnings,
                                debt = body.debt,
                                averageRating = body.averageRating,
                                totalOrders = body.totalOrders,
                                activeAssignments = body.activeAssignments,
                                isEarningsLoading = false,
                                networkError = null,
                            )
                        }
                        // Notifications are only shown on refreshes, not on the first load
                        if (!isInitialLoad) {
                            // A rise from 120 to 150 shows an earnings notification for 30. A
                            // previous total of 0 blocks the notification, so the first earnings
                            // credited from zero do not notify.
                            if (body.totalEarned > previousTotal && previousTotal > 0) {
                                networkNotifier.showEarningsReceivedNotification(body.totalEarned - previousTotal)
                            }
                            // Both ratings must be positive. For example, going from 4.5 to 4.7
                            // sends newRating 4.7 and delta 0.2 as Floats, while going from 0 to
                            // 4.7 sends nothing.
                            if (body.averageRating != previousRating && previousRating > 0 && body.averageRating > 0) {
                                networkNotifier.showRatingChangedNotification(
                                    newRating = body.averageRating.toFloat(),
                                    delta = (body.averageRating - previousRating).toFloat(),
                                )
                            }
                        }
                    } else {
                        // A successful response with no body only ends loading. The earlier
                        // figures and any earlier networkError stay as they were.
                        state.update { it.copy(isEarningsLoading = false) }
                    }
                } else {
                    // An HTTP error status also leaves the figures and networkError untouched.
                    state.update { it.copy(isEarningsLoading = false) }
                }
            } catch (e: CancellationException) {
                // Rethrowing lets cancellation of the scope stop this coroutine instead of being
                // swallowed by the general catch below.
                throw e
            } catch (e: Exception) {
                // Only an IOException sets the network error message. Any other exception keeps
                // whatever networkError was already in the state.
                state.update {
                    it.copy(
                        isEarningsLoading = false,
                        networkError = if (e is IOException) {
                            context.getString(R.string.provider_network_error)
                        } else {
                            it.networkError
                        },
                    )
                }
            }
        }
    }

    /**
     * Changes no loading or error flag. On any failure the balance fields simply keep their last
     * values.
     */
    fun loadBalance() {
        scope.launch {
            try {
                val response = providerApi.getBalance()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        state.update {
                            it.copy(
                                availableBalance = body.available,
                                withdrawn = body.withdrawn,
                                minWithdrawal = body.minWithdrawal,
                            )
                        }
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Balance fetch failure is non-critical
            }
        }
    }

    /**
     * A successful response with a body clears statsWarning, and every failure path sets it. This
     * also writes averageRating, which loadEarnings writes too, so the request that finishes last
     * decides the stored rating.
     */
    fun loadStats() {
        scope.launch {
            try {
                val response = providerApi.getStats()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        state.update {
                            it.copy(
                                reliabilityScore = body.reliabilityScore,
                                tasksCompleted = body.tasksCompleted,
                                tasksFailed = body.tasksFailed,
                                averageRating = body.averageRating,
                                totalReviews = body.totalReviews,
                                totalNodes = body.totalNodes,
                                onlineNodes = body.onlineNodes,
                                uptimePercent = body.uptimePercent,
                                statsWarning = null,
                            )
                        }
                    } else {
                        state.update {
                            it.copy(
                                statsWarning = context.getString(R.string.provider_stats_unavailable),
                            )
                        }
                    }
                } else {
                    state.update {
                        it.copy(
                            statsWarning = context.getString(R.string.provider_stats_unavailable),
                        )
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                state.update {
                    it.copy(
                        statsWarning = context.getString(R.string.provider_stats_unavailable),
                    )
                }
            }
        }
    }

    fun loadAssignments() {
        scope.launch {
            // The snapshot is taken before the request so the new assignment list can be compared
            // with the one the state held before this call.
            val previousAssignments = state.value.assignments
            // retryAssignments sets this flag to true before calling here, so a retry counts as an
            // initial load and sends no notifications.
            val isInitialLoad = state.value.isAssignmentsLoading
            try {
                val response = providerApi.getAssignments()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        // A body with a null list counts as empty. On a refresh, every earlier
                        // assignment then looks ended.
                        val newAssignments = body.assignments ?: emptyList()
                        state.update {
                            it.copy(
                                assignments = newAssignments,
                                isAssignmentsLoading = false,
                                assignmentsError = null,
                            )
                        }
                        // Compare order ids to notify about started and ended assignments
                        if (!isInitialLoad) {
                            // The comparison uses order ids only, so an assignment that keeps its
                            // id but changes other fields triggers no notification.
                            val newIds = newAssignments.map { a -> a.orderId }.toSet()
                            val oldIds = previousAssignments.map { a -> a.orderId }.toSet()
                            // Only the first new id is reported. With old ids {1, 2} and new ids
                            // {2, 3, 4}, a notification goes out for order 3 only, since toSet
                            // keeps list order. A missing planName is passed as an empty string.
                            newIds.minus(oldIds).firstOrNull()?.let { firstId ->
                                val name = newAssignments.find { it.orderId == firstId }?.planName ?: ""
                                networkNotifier.showNewAssignmentNotification(name)
                            }
                            // Only one ended assignment is reported per load, and every removal is
                            // reported with isFailed set to false.
                            oldIds.minus(newIds).firstOrNull()?.let { completedId ->
                                val name = previousAssignments.find { it.orderId == completedId }?.planName ?: ""
                                networkNotifier.showAssignmentEndedNotification(name, isFailed = false)
                            }
                        }
                    } else {
                        // A null body ends loading without setting an error and keeps the previous
                        // assignments.
                        state.update {
                            it.copy(
                                isAssignmentsLoading = false,
                            )
                        }
                    }
                } else {
                    // An HTTP error status keeps the previous assignments but shows the
                    // assignments error.
                    state.update {
                        it.copy(
                            isAssignmentsLoading = false,
                            assignmentsError = context.getString(R.string.provider_assignments_error),
                        )
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                state.update {
                    it.copy(
                        isAssignmentsLoading = false,
                        assignmentsError = context.getString(R.string.provider_assignments_error),
                    )
                }
            }
        }
    }

    /**
     * Sets the loading flag before the request. On success a null body or a null server list
     * empties activeServers. On any failure the previous list stays and only the flag is cleared.
     */
    fun loadActiveServers() {
        scope.launch {
            state.update { it.copy(isHostingLoading = true) }
            try {
                val response = providerApi.getActiveServers()
                if (response.isSuccessful) {
                    val body = response.body()
                    state.update {
                        it.copy(
                            activeServers = body?.servers ?: emptyList(),
                            isHostingLoading = false,
                        )
                    }
                } else {
                    state.update {
                        it.copy(
                            isHostingLoading = false,
                        )
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                state.update {
                    it.copy(
                        isHostingLoading = false,
                    )
                }
            }
        }
    }

    /**
     * Follows the same flow as loadActiveServers. A successful response with no ads clears
     * providerAds, and failures keep the last list.
     */
    fun loadProviderAds() {
        scope.launch {
            state.update { it.copy(isAdsLoading = true) }
            try {
                val response = providerApi.getProviderAds()
                if (response.isSuccessful) {
                    val body = response.body()
                    state.update {
                        it.copy(
                            providerAds = body?.ads ?: emptyList(),
                            isAdsLoading = false,
                        )
                    }
                } else {
                    state.update {
                        it.copy(
                            isAdsLoading = false,
                        )
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                state.update {
                    it.copy(
                        isAdsLoading = false,
                    )
                }
            }
        }
    }

    /**
     * The first refresh runs only after one full delay, not right away. Each cycle launches the
     * four loads on scope rather than inside this job and does not wait for them, so cancelling
     * the loop does not stop loads already in flight.
     */
    fun startEarningsRefresh() {
        earningsRefreshJob?.cancel()
        earningsRefreshJob = scope.launch {
            while (isActive) {
                delay(EARNINGS_REFRESH_MS)
                loadEarnings()
                loadBalance()
                loadStats()
                loadAssignments()
            }
        }
    }

    /**
     * The state is updated synchronously before the load launches, so the coroutine already sees
     * isAssignmentsLoading as true. This keeps the retry from sending notifications and clears the
     * old error at once.
     */
    fun retryAssignments() {
        state.update {
            it.copy(
                isAssignmentsLoading = true,
                assignmentsError = null,
            )
        }
        loadAssignments()
    }

    /**
     * Clearing the reference makes another cancelRefresh call do nothing. startEarningsRefresh can
     * be called again afterwards.
     */
    fun cancelRefresh() {
        earningsRefreshJob?.cancel()
        earningsRefreshJob = null
    }

    companion object {
        /**
         * The delay between polling cycles, in milliseconds. Each cycle only launches its loads,
         * so cycles start about every 30 seconds even while earlier requests are still running.
         */
        private const val EARNINGS_REFRESH_MS = 30_000L
    }
}
