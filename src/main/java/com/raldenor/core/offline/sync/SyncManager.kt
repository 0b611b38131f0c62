/*
 * Drains a persisted operation queue whenever the network monitor reports a connection, and
 * publishes progress as a state flow and an event stream. start first recovers operations left in
 * progress, then collects network states: Connected launches a delayed sync job unless one is
 * still active, while Disconnected or Unstable cancels it. performSync, reached from that job or
 * from syncNow, dequeues operations one at a time and hands each to the executor. By result it
 * completes, fails or only reports each operation, then clears finished and expired entries.
 * syncJob and _syncState are shared by the collector, cancelSync and stop.
 */
package com.raldenor.core.offline.sync

import com.raldenor.core.connectivity.model.NetworkState
import com.raldenor.core.connectivity.monitor.NetworkMonitor
import com.raldenor.core.offline.queue.OperationQueue
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Manages automatic synchronization of queued operations.
 * Observes network state and processes the operation queue when online.
 */
@Singleton
class SyncManager @Inject constructor(
    private val operationQueue: OperationQueue,
    private val networkMonitor: NetworkMonitor,
    private val operationExecutor: OperationExecutor
) {
    companion object {
        private const val SYNC_DELAY_MS = 1000L // Wait before auto-sync
        private const val MAX_CONCURRENT_OPERATIONS = 3
        private const val BETWEEN_OPERATIONS_DELAY_MS = 100L
    }

    /**
     * SupervisorJob keeps one failing child (recovery, network collector or sync) from cancelling
     * the others, and all of them run on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var syncJob: Job? = null
    private var networkJob: Job? = null
    /**
     * Keeps start from launching a second collector, and stop resets it so start can run again.
     */
    private var isStarted = false

    private val _syncState = MutableStateFlow<SyncState>(SyncState.Idle)
    val syncState: StateFlow<SyncState> = _syncState.asStateFlow()

    /**
     * With no replay, events emitted while nobody collects are dropped. The buffer of 16 lets emit
     * return without suspending while slow collectors fall behind.
     */
    private val _syncEvents = MutableSharedFlow<SyncEvent>(extraBufferCapacity = 16)
    val syncEvents: SharedFlow<SyncEvent> = _syncEvents.asSharedFlow()

    /**
     * Start observing network changes and syncing automatically.
     */
    fun start() {
        if (isStarted) return
        isStarted = true
        
        // Recover any operations that were left in progress
        scope.launch {
            operationQueue.recoverInProgress()
        }
        
        // Observe network state changes
        networkJob = scope.launch {
            networkMonitor.networkState.collect { state ->
                when (state) {
                    is NetworkState.Connected -> {
                        // Repeated Connected emissions while a sync job is alive start nothing
                        // new. A null or finished job allows a new run.
                        if (syncJob?.isActive != true) {
                            startSync()
                        }
                    }
                    is NetworkState.Disconnected, is NetworkState.Unstable -> {
                        cancelSync()
                    }
                    is NetworkState.Transitioning -> {
                        // No action while transitioning
                    }
                }
            }
        }
    }

    /**
     * Stop syncing and clean up.
     */
    fun stop() {
        isStarted = false
        networkJob?.cancel()
        networkJob = null
        cancelSync()
    }

    /**
     * Manually trigger a sync.
     * Returns [SyncResult.NoNetwork] if network is unavailable.
     */
    suspend fun syncNow(): SyncResult {
        if (!networkMonitor.isConnected()) {
            return SyncResult.NoNetwork
        }
        return performSync()
    }

    /**
     * Start auto-sync with a delay.
     */
    private fun startSync() {
        syncJob = scope.launch {
            // A connection that drops within this second either cancels the job through cancelSync
            // or fails the isConnected check below, so no sync starts.
            delay(SYNC_DELAY_MS)
            if (networkMonitor.isConnected()) {
                performSync()
            }
        }
    }

    /**
     * Cancel ongoing sync.
     */
    private fun cancelSync() {
        syncJob?.cancel()
        syncJob = null
        // Only a Syncing state is reset, because cancelling the job stops performSync before it
        // reaches its own Idle assignment.
        if (_syncState.value is SyncState.Syncing) {
            _syncState.value = SyncState.Idle
        }
    }

    /**
     * Perform the actual sync operation.
     */
    private suspend fun performSync(): SyncResult {
        // The count is read once, and the loop keeps dequeuing until dequeue returns null, so
        // Syncing reports processed against this initial total.
        val total = operationQueue.getPendingCount()
        // Returns before any state or event change, so listeners see nothing when the queue is
        // empty.
        if (total == 0) {
            return SyncResult.NothingToSync
        }

        _syncState.value = SyncState.Syncing(0, total)
        _syncEvents.emit(SyncEvent.Started(total))

        var processed = 0
        var successful = 0
        var failed = 0

        try {
            while (true) {
                // Interrupted by network loss
                if (!networkMonitor.isConnected()) {
                    _syncEvents.emit(SyncEvent.Interrupted("Network lost"))
                    break
                }

                val operation = operationQueue.dequeue()
                if (operation == null) {
                    break // Queue empty
                }

                // Conflicts are counted here too, so processed minus successful minus failed gives
                // the number of conflicts reported, e.g. 5 processed, 3 successful, 1 failed means
                // 1 conflict.
                processed++
                _syncState.value = SyncState.Syncing(processed, total)
                _syncEvents.emit(SyncEvent.ProcessingOperation(operation))

                val result = operationExecutor.execute(operation)
                
                when (result) {
                    is ExecutionResult.Success -> {
                        operationQueue.complete(operation.id)
                        successful++
                        _syncEvents.emit(SyncEvent.OperationCompleted(operation))
                    }
                    is ExecutionResult.Failure -> {
                        operationQueue.fail(operation.id, result.error)
                        failed++
                        _syncEvents.emit(SyncEvent.OperationFailed(operation, result.error))
                    }
                    is ExecutionResult.Conflict -> {
                        // Conflict is only reported; the operation is neither completed nor failed
                        _syncEvents.emit(SyncEvent.ConflictDetected(operation, result.serverData))
                    }
                }

                // Small delay between operations
                delay(BETWEEN_OPERATIONS_DELAY_MS)
            }

            // Clean up completed and expired operations
            operationQueue.clearCompleted()
            // Reached only when the loop exits normally, so an exception skips both cleanup calls.
            operationQueue.clearExpired()

        } catch (e: CancellationException) {
            // Rethrown so that cancellation from cancelSync or stop propagates instead of becoming
            // an Error event followed by Completed.
            throw e
        } catch (e: Exception) {
            _syncEvents.emit(SyncEvent.Error(e.message ?: "Unknown error"))
        }

        // Reached after a break or a caught exception. In the exception case the counts cover only
        // operations handled before the throw, e.g. two successes then an error gives Completed(2,
        // 0).
        _syncState.value = SyncState.Idle
        _syncEvents.emit(SyncEvent.Completed(successful, failed))

        return SyncResult.Completed(successful, failed)
    }
}
