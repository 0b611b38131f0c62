package com.raldenor.feature.dashboard.wifi

import android.net.TrafficStats
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tracks mobile data usage using TrafficStats delta method.
 * Handles day rollovers.
 */
@Singleton
class MobileDataTracker @Inject constructor() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _usedTodayMb = MutableStateFlow(0)
    val usedTodayMb: StateFlow<Int> = _usedTodayMb.asStateFlow()

    /**
     * Byte totals are clamped to at least zero, so -1 can never be a real baseline.
     */
    private var sessionStartBytes = -1L           // -1 = not in a session
    private var accumulatedBeforeSessionMb = 0    // sum of completed sessions today
    private var currentDayOfYear = todayOfYear()
    private var trackingJob: Job? = null

    /** Start polling every 10 seconds. */
    fun startTracking() {
        // Stops a second polling loop from starting while one is still running.
        if (trackingJob?.isActive == true) return
        trackingJob = scope.launch {
            while (isActive) {
                // Rollover runs before the update, so the first poll of a new day reports zero
                // rather than adding to yesterday's total.
                checkDayRollover()
                updateUsage()
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    fun stopTracking() {
        trackingJob?.cancel()
        trackingJob = null
    }

    /** Snapshots current bytes as baseline for a mobile session. */
    @Synchronized
    fun onMobileSessionStarted() {
        onMobileSessionEnded()
        sessionStartBytes = getMobileTotalBytes()
    }

    /** Accumulates the session's MB and clears session baseline. */
    @Synchronized
    fun onMobileSessionEnded() {
        if (sessionStartBytes < 0) return
        val sessionBytes = (getMobileTotalBytes() - sessionStartBytes).coerceAtLeast(0)
        // Each session is floored to whole MB on its own, so two 1.5 MB sessions add 2, not 3.
        accumulatedBeforeSessionMb += (sessionBytes / MB_BYTES).toInt()
        sessionStartBytes = -1L
        _usedTodayMb.value = accumulatedBeforeSessionMb
    }

    /** Reset to zero; also called on day rollover. */
    @Synchronized
    fun resetToday() {
        sessionStartBytes = -1L
        accumulatedBeforeSessionMb = 0
        _usedTodayMb.value = 0
    }

    @Synchronized
    private fun updateUsage() {
        if (sessionStartBytes < 0) return   // not in mobile session

        val currentBytes = getMobileTotalBytes()
        // Clamped so a counter below the baseline never lowers the total.
        val sessionBytes = (currentBytes - sessionStartBytes).coerceAtLeast(0)
        _usedTodayMb.value = accumulatedBeforeSessionMb + (sessionBytes / MB_BYTES).toInt()
    }

    @Synchronized
    private fun checkDayRollover() {
        val today = todayOfYear()
        if (today != currentDayOfYear) {
            currentDayOfYear = today
            // An open session keeps counting from a fresh baseline taken at rollover.
            val inSession = sessionStartBytes >= 0
            resetToday()
            if (inSession) sessionStartBytes = getMobileTotalBytes()
        }
    }

    // Returns mobile bytes only; coerceAtLeast(0) guards against TrafficStats.UNSUPPORTED (-1).
    // When mobile stats are unsupported both rx and tx return -1, so total here sums to >= 0.
    private fun getMobileTotalBytes(): Long {
        return TrafficStats.getMobileRxBytes().coerceAtLeast(0) +
               TrafficStats.getMobileTxBytes().coerceAtLeast(0)
    }

    private fun todayOfYear(): Int = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)

    companion object {
        private const val POLL_INTERVAL_MS = 10_000L
        // Example: 5,767,168 bytes / 1,048,576 gives 5 MB after integer division.
        private const val MB_BYTES         = 1024L * 1024
    }
}
