/*
 * Translates server status into a node status and server-running flags in the dashboard state,
 * starts a watchdog while the server is starting or stopping, and sets the local IP address once
 * it runs.
 */
package com.raldenor.feature.dashboard

import com.raldenor.core.common.model.NodeStatus
import com.raldenor.domain.server.model.ServerStatus
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ServerStatusCollector(
    private val viewModel: DashboardViewModel
) : FlowCollector<ServerStatus> {
    override suspend fun emit(value: ServerStatus) {
        // Each ServerStatus subtype maps to its own NodeStatus, and Stopped shows as IDLE.
        val nodeStatus = when (value) {
            is ServerStatus.Stopped -> NodeStatus.IDLE
            is ServerStatus.Starting -> NodeStatus.STARTING
            is ServerStatus.Running -> NodeStatus.RUNNING
            is ServerStatus.Stopping -> NodeStatus.STOPPING
            is ServerStatus.Error -> NodeStatus.ERROR
        }
        val isRunning = value is ServerStatus.Running
        val isTransitioning = value is ServerStatus.Starting ||
            value is ServerStatus.Stopping

        viewModel._state.update {
            it.copy(
                nodeStatus = nodeStatus,
                myServerState = it.myServerState.copy(
                    isServerRunning = isRunning,
                    isStartingOrStopping = isTransitioning
                )
            )
        }

        if (isTransitioning) {
            // This runs on every Starting or Stopping emission, not only the first one.
            viewModel.nodeDelegate.startTransitionWatchdog()
        }

        if (isRunning) {
            // The address is fetched after the first update, so the state briefly shows running
            // before localIpAddress is set; it is not cleared when the server stops.
            val ipAddress = viewModel.serverRepository.getLocalIpAddress()
            viewModel._state.update {
                it.copy(
                    myServerState = it.myServerState.copy(
                        localIpAddress = ipAddress
                    )
                )
            }
        }
    }
}
