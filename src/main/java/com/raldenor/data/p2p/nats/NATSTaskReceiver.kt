package com.raldenor.data.p2p.nats

import com.raldenor.core.common.util.Logger
import com.raldenor.data.p2p.webrtc.SignalingClient
import com.raldenor.data.p2p.webrtc.TaskAssignment

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.SharedFlow

/**
 * NATS task receiver for compute task assignments.
 *
 * This is a thin wrapper around [SignalingClient]'s task assignment flow,
 * for components that need a direct reference to the task assignment
 * stream without depending on the full [SignalingClient].
 */
@Singleton
class NATSTaskReceiver @Inject constructor(
    private val signalingClient: SignalingClient
) {
    /**
     * Both properties read through to SignalingClient on every access, so this class holds no
     * state; isConnected is a one-time snapshot, not a stream.
     */
    init {
        Logger.i("NATSTaskReceiver initialized")
    }

    /**
     * Flow of incoming [TaskAssignment]s.
     * Use this to collect task assignments in a background coroutine.
     */
    val taskAssignments: SharedFlow<TaskAssignment>
        get() = signalingClient.taskAssignments

    /**
     * Whether the signaling connection is currently active.
     */
    val isConnected: Boolean
        get() = signalingClient.isConnected.value
}
