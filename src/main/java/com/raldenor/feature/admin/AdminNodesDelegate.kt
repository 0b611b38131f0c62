/*
 * Keeps the admin screen's node list: it loads nodes from AdminRepository using the current status
 * filter and search text, debounces search input and disconnects single nodes. All list data lives
 * in one MutableStateFlow exposed as state, and one-off messages go out through a buffered channel
 * exposed as effect. searchNodes and filterNodes write the query or filter into the state before
 * calling loadNodes, which reads them back from the state, so that order matters. applyTo copies
 * the current node fields into a given AdminState.
 */
package com.raldenor.feature.admin

import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.repository.AdminRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// ============================================================================
// Node Delegate
// ============================================================================

class AdminNodesDelegate(
    private val adminRepository: AdminRepository,
    private val scope: CoroutineScope,
) {
    private val _state = MutableStateFlow(NodesState())
    val state: StateFlow<NodesState> = _state.asStateFlow()

    /**
     * Buffered, so a send from a launched coroutine does not suspend until the buffer fills;
     * receiveAsFlow hands each effect to only one collector.
     */
    private val _effect = Channel<AdminEffect>(Channel.BUFFERED)
    val effect: Flow<AdminEffect> = _effect.receiveAsFlow()

    private var loadNodesJob: Job? = null

    fun loadNodes() {
        // Cancelling the earlier load means only the newest request writes results, so a slow
        // earlier response cannot overwrite the list for a newer filter.
        loadNodesJob?.cancel()
        loadNodesJob = scope.launch {
            _state.update { it.copy(nodesLoading = true) }
            // Read after the loading flag is set, so this sees the filter and query stored by
            // searchNodes or filterNodes just before.
            val currentState = _state.value
            // ALL maps to null, so no status restriction is passed to the repository.
            val statusFilter = when (currentState.nodeStatusFilter) {
                NodeStatusFilter.ALL -> null
                NodeStatusFilter.ONLINE -> "online"
                NodeStatusFilter.OFFLINE -> "offline"
                NodeStatusFilter.MAINTENANCE -> "maintenance"
            }
            try {
                // Only page 1 is requested and the result replaces the list; a blank or whitespace
                // query is sent as null.
                when (val result = adminRepository.getNodes(
                    status = statusFilter,
                    search = currentState.nodeSearchQuery.ifBlank { null },
                    page = 1,
                )) {
                    is Result.Success -> {
                        // A missing device model becomes "Unknown", and a missing heartbeat stays
                        // null instead of being converted to epoch milliseconds.
                        val nodes = result.data.nodes.map { domainNode ->
                            AdminNode(
                                id = domainNode.id,
                                userId = domainNode.userId,
                                deviceModel = domainNode.deviceModel ?: "Unknown",
                                status = domainNode.status,
                                cpuCores = domainNode.cpuCores,
                                ramMb = domainNode.totalRamMb,
                                storageMb = domainNode.totalStorageMb,
                                lastHeartbeat = domainNode.lastHeartbeatAt?.toEpochMilli(),
                                tasksCompleted = domainNode.tasksCompleted,
                                tasksFailed = domainNode.tasksFailed,
                            )
                        }
                        _state.update { it.copy(
                            nodes = nodes,
                            nodesLoading = false,
                        ) }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(nodesLoading = false) }
                        _effect.send(AdminEffect.ShowError("Failed to load nodes: ${result.error.message}"))
                    }
                    is Result.Loading -> { }
                }
            } catch (e: CancellationException) {
                // Rethrown so that a load superseded by a newer one stops quietly instead of
                // showing an error; the next load sets nodesLoading again.
                throw e
            } catch (e: Exception) {
                // Clears the loading flag for failures thrown by the repository call or the
                // mapping, which the Result.Error branch does not cover.
                _state.update { it.copy(nodesLoading = false) }
                _effect.send(AdminEffect.ShowError("Failed to load nodes: ${e.message ?: "Unexpected error"}"))
            }
        }
    }

    private var nodeSearchJob: Job? = null

    fun searchNodes(query: String) {
        // Stored at once, so the state holds the typed text even while the load waits for the
        // debounce.
        _state.update { it.copy(nodeSearchQuery = query) }
        // Debounce: each call cancels the pending wait, so only a query left unchanged for 300 ms
        // triggers a load. A load that has already started is cancelled only when loadNodes
        // starts the next one.
        nodeSearchJob?.cancel()
        nodeSearchJob = scope.launch {
            delay(300L)
            loadNodes()
        }
    }

    fun filterNodes(filter: NodeStatusFilter) {
        _state.update { it.copy(nodeStatusFilter = filter) }
        loadNodes()
    }

    fun forceDisconnectNode(nodeId: String) {
        // Not kept in a job field, so several disconnects can run at the same time and none
        // cancels another.
        scope.launch {
            try {
                when (val result = adminRepository.disconnectNode(nodeId)) {
                    is Result.Success -> {
                        // Marks the node offline locally without a reload; if no node has that id,
                        // the list is unchanged.
                        _state.update { s ->
                            s.copy(nodes = s.nodes.map { n ->
                                if (n.id == nodeId) n.copy(status = "offline") else n
                            })
                        }
                        _effect.send(AdminEffect.ShowSuccess("Node disconnected successfully"))
                    }
                    is Result.Error -> {
                        _effect.send(AdminEffect.ShowError("Failed to disconnect node: ${result.error.message}"))
                    }
                    is Result.Loading -> { }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _effect.send(AdminEffect.ShowError("Failed to disconnect node: ${e.message ?: "Unexpected error"}"))
            }
        }
    }

    /**
     * Reads a single snapshot of the current value, so the result does not follow later updates
     * unless this is called again.
     */
    fun applyTo(adminState: AdminState): AdminState {
        val s = _state.value
        return adminState.copy(
            nodes = s.nodes,
            nodesLoading = s.nodesLoading,
            nodeSearchQuery = s.nodeSearchQuery,
            nodeStatusFilter = s.nodeStatusFilter,
        )
    }
}
