/*
 * Keeps the admin analytics figures in one AnalyticsState flow and sends one-off error messages
 * through a buffered channel exposed as a flow. Each load method launches a coroutine in the given
 * scope that sets its own loading flag, asks AdminRepository for data, copies the mapped result
 * into the state and clears the flag. A Result.Error or a thrown exception clears the flag and
 * sends ShowError, while cancellation is rethrown. Analytics and revenue loads cancel their
 * previous job first; dashboard and top-earner loads do not. applyTo copies the current snapshot
 * into an AdminState.
 */
package com.raldenor.feature.admin

import android.content.Context
import com.raldenor.core.common.result.Result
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

class AdminAnalyticsDelegate(
    internal val adminRepository: AdminRepository,
    private val scope: CoroutineScope,
    internal val context: Context,
) {
    /**
     * Single source for the state flow and for applyTo; every load writes through update so
     * concurrent coroutines don't lose each other's fields.
     */
    internal val _state = MutableStateFlow(AnalyticsState())
    val state: StateFlow<AnalyticsState> = _state.asStateFlow()
    /**
     * With a buffered channel, send only suspends once the buffer is full; receiveAsFlow hands
     * each effect to just one collector.
     */
    internal val _effect = Channel<AdminEffect>(Channel.BUFFERED)
    val effect: Flow<AdminEffect> = _effect.receiveAsFlow()

    private var analyticsJob: Job? = null
    /**
     * Counts loadAnalytics calls so a finishing load can tell whether a newer one has started
     * since.
     */
    private var analyticsGeneration = 0
    private var revenueJob: Job? = null

    /**
     * Not cancelled on repeat calls, so overlapping calls both run and whichever finishes last
     * sets the figures.
     */
    fun loadDashboardStats() {
        scope.launch {
            _state.update { it.copy(dashboardLoading = true) }
            try {
                when (val result = adminRepository.getDashboardStats()) {
                    is Result.Success -> {
                        val stats = result.data
                        // For example, 10 tasks today with 6 completed and 1 failed gives
                        // pendingTasks 3.
                        _state.update {
                            it.copy(
                                totalNodes = stats.totalNodes.toInt(),
                                activeNodes = stats.onlineNodes.toInt(),
                                totalUsers = stats.totalUsers.toInt(),
                                activeUsers = stats.activeUsers24h.toInt(),
                                totalTasks = stats.tasksToday.toInt(),
                                // Tasks neither completed nor failed today count as pending
                                pendingTasks = (stats.tasksToday - stats.tasksCompletedToday - stats.tasksFailedToday).toInt(),
                                completedTasks = stats.tasksCompletedToday.toInt(),
                                failedTasks = stats.tasksFailedToday.toInt(),
                                dashboardLoading = false,
                            )
                        }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(dashboardLoading = false) }
                        // The repository's error message is put into the localized load-stats
                        // text.
                        _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_load_stats, result.error.message)))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(dashboardLoading = false) }
                _effect.send(
                    AdminEffect.ShowError(context.getString(
                        R.string.admin_error_load_stats, e.message ?: context.getString(R.string.admin_error_unexpected)
                    ))
                )
            }
        }
    }

    fun changeAnalyticsPeriod(period: String) {
        // The period must be in state first, because loadAnalytics reads it from there rather than
        // taking a parameter.
        _state.update { it.copy(analyticsPeriod = period) }
        loadAnalytics()
    }

    fun loadAnalytics() {
        // Cancelling the old job also cancels its six child loads, since they are launched inside
        // it.
        analyticsJob?.cancel()
        // For example, call A gets 1, then call B cancels A and gets 2; A's finally sees 1 ≠ 2 and
        // leaves analyticsLoading to B.
        val generation = ++analyticsGeneration
        analyticsJob = scope.launch {
            _state.update { it.copy(analyticsLoading = true) }
            // Read once so all sections of this load use the same period even if it changes
            // mid-load.
            val period = _state.value.analyticsPeriod
            try {
                // Each section loads in parallel as a child of this load; wait for all of them in turn
                val userJob = launch { loadUserAnalytics(period) }
                val nodeJob = launch { loadNodeAnalytics(period) }
                val taskJob = launch { loadTaskAnalytics(period) }
                val retentionJob = launch { loadRetentionAnalytics(period) }
                val engagementJob = launch { loadEngagementAnalytics(period) }
                // Geographic data is loaded without a period.
                val geoJob = launch { loadGeoAnalytics() }
                // The join order doesn't change when this finishes; the finally block runs only
                // after all six children are done.
                userJob.join()
                nodeJob.join()
                taskJob.join()
                retentionJob.join()
                engagementJob.join()
                geoJob.join()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _effect.send(
                    AdminEffect.ShowError(context.getString(
                        R.string.admin_error_load_analytics, e.message ?: context.getString(R.string.admin_error_unexpected)
                    ))
                )
            } finally {
                // This runs on success, error and cancellation alike; only the latest load clears
                // analyticsLoading, so a superseded load leaves the newer one's flag alone.
                if (generation == analyticsGeneration) {
                    _state.update { it.copy(analyticsLoading = false) }
                }
            }
        }
    }

    /**
     * Stores the chosen period, then reloads with it passed in directly.
     */
    fun selectRevenuePeriod(period: String) {
        _state.update { it.copy(revenuePeriod = period) }
        loadRevenueAnalytics(period)
    }

    fun loadRevenueAnalytics(period: String) {
        // There's no generation check here: a cancelled job never reaches its flag-clearing lines,
        // and the replacing job sets revenueLoading itself and clears it when it ends.
        revenueJob?.cancel()
        revenueJob = scope.launch {
            _state.update { it.copy(revenueLoading = true) }
            try {
                when (val result = adminRepository.getRevenueBySource(period)) {
                    is Result.Success -> {
                        val data = result.data
                        // Each source is copied field by field into RevenueSourceItem in the
                        // repository's order.
                        _state.update { it.copy(
                            revenueBySource = RevenueData(
                                period = data.period,
                                totalUsd = data.totalUsd,
                                sources = data.sources.map { s -> RevenueSourceItem(s.type, s.amountUsd, s.percentage, s.trendPct) }
                            ),
                            revenueLoading = false
                        ) }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(revenueLoading = false) }
                        // Unlike the dashboard and analytics errors, these messages are fixed
                        // English text, not string resources.
                        _effect.send(AdminEffect.ShowError("Revenue analytics error: ${result.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(revenueLoading = false) }
                _effect.send(AdminEffect.ShowError("Revenue analytics error: ${e.message}"))
            }
        }
    }

    /**
     * Always asks for at most 20 earners; type defaults to "all". Calls aren't cancelled, so
     * overlapping calls race for topEarners.
     */
    fun loadTopEarners(type: String = "all") {
        scope.launch {
            _state.update { it.copy(topEarnersLoading = true) }
            try {
                when (val result = adminRepository.getTopEarners(20, type)) {
                    is Result.Success -> {
                        val data = result.data
                        _state.update { it.copy(
                            topEarners = data.items.map { e ->
                                TopEarnerData(e.userId, e.username, e.role, e.totalEarnedUsd, e.rank)
                            },
                            topEarnersLoading = false
                        ) }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(topEarnersLoading = false) }
                        _effect.send(AdminEffect.ShowError("Top earners error: ${result.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(topEarnersLoading = false) }
                _effect.send(AdminEffect.ShowError("Top earners error: ${e.message}"))
            }
        }
    }

    /**
     * Reads one snapshot so all copied fields come from the same moment; fields of adminState not
     * listed here are kept as they are.
     */
    fun applyTo(adminState: AdminState): AdminState {
        val s = _state.value
        return adminState.copy(
            totalNodes = s.totalNodes,
            activeNodes = s.activeNodes,
            totalUsers = s.totalUsers,
            activeUsers = s.activeUsers,
            totalTasks = s.totalTasks,
            pendingTasks = s.pendingTasks,
            completedTasks = s.completedTasks,
            failedTasks = s.failedTasks,
            analyticsPeriod = s.analyticsPeriod,
            analyticsLoading = s.analyticsLoading,
            userAnalytics = s.userAnalytics,
            nodeAnalytics = s.nodeAnalytics,
            taskAnalytics = s.taskAnalytics,
            retentionData = s.retentionData,
            engagementData = s.engagementData,
            geographicData = s.geographicData,
            revenueBySource = s.revenueBySource,
            topEarners = s.topEarners,
            revenueLoading = s.revenueLoading,
            topEarnersLoading = s.topEarnersLoading,
            revenuePeriod = s.revenuePeriod,
        )
    }
}
