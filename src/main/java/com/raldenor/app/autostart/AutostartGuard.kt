package com.raldenor.app.autostart

import com.raldenor.app.service.NodeForegroundService
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.domain.device.service.NodeServiceController
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Starts the node service on cold start and on resume when the user is logged in and has the
 * auto-start toggle on. Resume checks within [DEBOUNCE_MS] of the previous check are debounced.
 */
@Singleton
class AutostartGuard @Inject constructor(
    private val userPreferences: UserPreferences,
    private val securityPreferences: SecurityPreferences,
    private val nodeServiceController: NodeServiceController,
) {
    @Volatile
    private var lastCheckMs = 0L

    suspend fun checkAndStart(startupTrigger: Boolean): AutostartResult {
        val now = System.currentTimeMillis()
        if (!startupTrigger && now - lastCheckMs < DEBOUNCE_MS) return AutostartResult.Debounced
        lastCheckMs = now

        if (!securityPreferences.isLoggedIn()) {
            return AutostartResult.Skipped(AutostartResult.Reason.NOT_LOGGED_IN)
        }
        if (!userPreferences.autoStartNode.first()) {
            return AutostartResult.Skipped(AutostartResult.Reason.TOGGLE_DISABLED)
        }
        if (NodeForegroundService.isRunning) {
            return AutostartResult.Skipped(AutostartResult.Reason.ALREADY_RUNNING)
        }
        nodeServiceController.startService()
        return AutostartResult.Started
    }

    private companion object {
        const val DEBOUNCE_MS = 10_000L
    }
}
