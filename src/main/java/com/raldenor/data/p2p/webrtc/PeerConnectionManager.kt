package com.raldenor.data.p2p.webrtc

import android.content.Context
import com.raldenor.core.common.util.Logger
import com.raldenor.domain.p2p.model.PeerState
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Manages WebRTC PeerConnectionFactory and PeerConnection lifecycle.
 *
 * Responsibilities:
 * - Initialize PeerConnectionFactory
 * - Create PeerConnection with STUN/TURN ICE servers
 * - Manage DataChannel creation
 * - Handle ICE candidates
 * - Report connection state changes
 */
@Singleton
class PeerConnectionManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "PeerConnectionManager"
    }

    private var factory: PeerConnectionFactory? = null
    private var peerConnection: PeerConnection? = null
    private var isInitialized = false

    private val _connectionState = MutableStateFlow(PeerState.DISCONNECTED)
    val connectionState: StateFlow<PeerState> = _connectionState.asStateFlow()

    /**
     * Initialize the PeerConnectionFactory.
     * Should be called once before creating any PeerConnections.
     */
    fun initialize() {
        // Repeat calls are no-ops. The process-wide PeerConnectionFactory.initialize runs at most
        // once per factory lifetime.
        if (isInitialized) {
            Logger.d("PeerConnectionFactory already initialized", TAG)
            return
        }

        // Initialize PeerConnectionFactory options
        val initOptions = PeerConnectionFactory.InitializationOptions.builder(context)
            .setFieldTrials("")
            .createInitializationOptions()

        // Without the native library (e.g. on a plain JVM) this fails with an Error, which is turned
        // into an exception so callers' failure paths (P2PStatus.Error) handle it.
        try {
            PeerConnectionFactory.initialize(initOptions)

            // Create factory with default options
            factory = PeerConnectionFactory.builder()
                .setOptions(PeerConnectionFactory.Options())
                .createPeerConnectionFactory()
        } catch (e: UnsatisfiedLinkError) {
            throw IllegalStateException("WebRTC native library unavailable", e)
        }

        isInitialized = true
        Logger.i("PeerConnectionFactory initialized successfully", TAG)
    }

    /**
     * Create a PeerConnection with the given ICE servers.
     * @param iceServers List of STUN/TURN server configurations
     * @param onIceCandidate Called when a new ICE candidate is generated
     * @param onDataChannel Called when the remote peer creates a DataChannel
     * @param onConnectionChange Called when connection state changes
     * @return The created PeerConnection, or null if creation failed
     */
    fun createPeerConnection(
        iceServers: List<PeerConnection.IceServer>,
        onIceCandidate: (IceCandidate) -> Unit,
        onDataChannel: (DataChannel) -> Unit,
        onConnectionChange: (PeerConnection.PeerConnectionState) -> Unit
    ): PeerConnection? {
        val localFactory = factory
        if (localFactory == null) {
            Logger.e("PeerConnectionFactory not initialized, call initialize() first", null, TAG)
            return null
        }

        // Unified Plan is the SDP format used in every offer and answer this connection produces.
        val rtcConfig = PeerConnection.RTCConfiguration(iceServers).apply {
            // Use unified plan
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            // Keep gathering ICE candidates continually
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            // Gather candidates on all network types
            candidateNetworkPolicy = PeerConnection.CandidateNetworkPolicy.ALL
        }

        val observer = object : PeerConnection.Observer {
            override fun onSignalingChange(state: PeerConnection.SignalingState) {
                Logger.d("Signaling state changed: $state", TAG)
            }

            override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
                Logger.d("ICE connection state changed: $state", TAG)
            }

            override fun onIceConnectionReceivingChange(receiving: Boolean) {
                Logger.d("ICE connection receiving change: $receiving", TAG)
            }

            override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) {
                Logger.d("ICE gathering state changed: $state", TAG)
            }

            override fun onIceCandidate(candidate: IceCandidate) {
                Logger.d(
                    "ICE candidate generated: ${candidate.sdpMid}:${candidate.sdpMLineIndex}",
                    TAG
                )
                // Each candidate is forwarded as soon as it is gathered (trickle ICE). The caller
                // is expected to relay it to the remote peer.
                onIceCandidate.invoke(candidate)
            }

            override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate?>) {
                Logger.d("ICE candidates removed: ${candidates.size}", TAG)
            }

            override fun onAddStream(stream: MediaStream) {
                Logger.d("Stream added: ${stream.id}", TAG)
            }

            override fun onRemoveStream(stream: MediaStream) {
                Logger.d("Stream removed: ${stream.id}", TAG)
            }

            override fun onDataChannel(dc: DataChannel) {
                Logger.i("Remote DataChannel received: ${dc.label()}", TAG)
                onDataChannel.invoke(dc)
            }

            override fun onRenegotiationNeeded() {
                Logger.d("Renegotiation needed", TAG)
            }

            override fun onAddTrack(
                receiver: RtpReceiver,
                streams: Array<out MediaStream>
            ) {
                Logger.d("Track added", TAG)
            }

            override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
                Logger.i("PeerConnection state changed: $newState", TAG)
                // The raw WebRTC state reaches the caller unmapped, before the app-level mapping
                // below.
                onConnectionChange.invoke(newState)

                // Update our state flow
                _connectionState.value = mapConnectionState(newState)
            }
        }

        // Replaces the held connection with the new one. The offer, answer, ICE and DataChannel
        // calls below all act on whichever connection was stored last.
        peerConnection = factory?.createPeerConnection(rtcConfig, observer)

        if (peerConnection == null) {
            Logger.e("Failed to create PeerConnection", null, TAG)
        } else {
            Logger.i("PeerConnection created successfully", TAG)
        }

        return peerConnection
    }

    /**
     * Create an SDP offer.
     *
     * @return SessionDescription containing the offer
     */
    suspend fun createOffer(): SessionDescription = suspendCancellableCoroutine { cont ->
        val pc = peerConnection
        // Without a connection the coroutine fails at once and no observer is registered.
        if (pc == null) {
            cont.resumeWithException(IllegalStateException("PeerConnection is null, cannot create offer"))
            return@suspendCancellableCoroutine
        }

        // Empty constraints mean the library's default offer options.
        val constraints = MediaConstraints()

        // No cancellation handler is installed. If the coroutine is cancelled, the native
        // operation still runs and its later resume is ignored.
        pc.createOffer(object : SdpObserver {
            override fun onCreateSuccess(sdp: SessionDescription) {
                Logger.d("Offer created successfully", TAG)
                cont.resume(sdp)
            }

            // Only the create callbacks complete this coroutine; the set callbacks never fire for
            // createOffer.
            override fun onSetSuccess() {}
            override fun onCreateFailure(error: String) {
                Logger.e("Failed to create offer: $error", null, TAG)
                cont.resumeWithException(RuntimeException("Failed to create offer: $error"))
            }
            override fun onSetFailure(error: String) {}
        }, constraints)
    }

    /**
     * Create an SDP answer.
     *
     * @return SessionDescription containing the answer
     */
    suspend fun createAnswer(): SessionDescription = suspendCancellableCoroutine { cont ->
        val pc = peerConnection
        // Without a connection the coroutine fails at once and no observer is registered.
        if (pc == null) {
            cont.resumeWithException(IllegalStateException("PeerConnection is null, cannot create answer"))
            return@suspendCancellableCoroutine
        }

        val constraints = MediaConstraints()

        // An answer can only be created after a remote offer has been set; otherwise
        // onCreateFailure fires.
        pc.createAnswer(object : SdpObserver {
            override fun onCreateSuccess(sdp: SessionDescription) {
                Logger.d("Answer created successfully", TAG)
                cont.resume(sdp)
            }

            // Only the create callbacks complete this coroutine.
            override fun onSetSuccess() {}
            override fun onCreateFailure(error: String) {
                Logger.e("Failed to create answer: $error", null, TAG)
                cont.resumeWithException(RuntimeException("Failed to create answer: $error"))
            }
            override fun onSetFailure(error: String) {}
        }, constraints)
    }

    /**
     * Set the local SDP description.
     *
     * @param sdp The offer or answer to set as local description
     */
    suspend fun setLocalDescription(sdp: SessionDescription) = suspendCancellableCoroutine<Unit> { cont ->
        val pc = peerConnection
        if (pc == null) {
            cont.resumeWithException(IllegalStateException("PeerConnection is null"))
            return@suspendCancellableCoroutine
        }

        // Only the set callbacks complete this coroutine; the create callbacks are left empty.
        pc.setLocalDescription(object : SdpObserver {
            override fun onSetSuccess() {
                Logger.d("Local description set successfully", TAG)
                cont.resume(Unit)
            }

            override fun onCreateSuccess(sdp: SessionDescription) {}
            override fun onCreateFailure(error: String) {}
            override fun onSetFailure(error: String) {
                Logger.e("Failed to set local description: $error", null, TAG)
                cont.resumeWithException(RuntimeException("Failed to set local description: $error"))
            }
        }, sdp)
    }

    /**
     * Set the remote SDP description.
     *
     * @param sdp The remote offer or answer received from peer
     */
    suspend fun setRemoteDescription(sdp: SessionDescription) = suspendCancellableCoroutine<Unit> { cont ->
        val pc = peerConnection
        if (pc == null) {
            cont.resumeWithException(IllegalStateException("PeerConnection is null"))
            return@suspendCancellableCoroutine
        }

        // Only the set callbacks complete this coroutine; the create callbacks are left empty.
        pc.setRemoteDescription(object : SdpObserver {
            override fun onSetSuccess() {
                Logger.d("Remote description set successfully", TAG)
                cont.resume(Unit)
            }

            override fun onCreateSuccess(sdp: SessionDescription) {}
            override fun onCreateFailure(error: String) {}
            override fun onSetFailure(error: String) {
                Logger.e("Failed to set remote description: $error", null, TAG)
                cont.resumeWithException(RuntimeException("Failed to set remote description: $error"))
            }
        }, sdp)
    }

    /**
     * Add a remote ICE candidate.
     *
     * @param candidate The remote ICE candidate to add
     * @return true if successfully added, false otherwise
     */
    fun addIceCandidate(candidate: IceCandidate): Boolean {
        val pc = peerConnection
        // A missing connection returns false, the same as a rejected candidate.
        val result = pc?.addIceCandidate(candidate) ?: false
        if (result) {
            Logger.d("ICE candidate added: ${candidate.sdpMid}:${candidate.sdpMLineIndex}", TAG)
        } else {
            Logger.w("Failed to add ICE candidate", TAG)
        }
        return result
    }

    /**
     * Create a DataChannel.
     *
     * @param label Label for the DataChannel
     * @return The created DataChannel, or null if creation failed
     */
    fun createDataChannel(label: String): DataChannel? {
        val init = DataChannel.Init()
        // Ordered delivery keeps messages in the order they were sent.
        init.ordered = true // Ensure message order
        // In-band negotiation announces the channel to the remote peer, which receives it through
        // onDataChannel rather than creating a matching channel itself.
        init.negotiated = false // Use in-band negotiation

        // Returns null when no connection has been created or after close().
        val dc = peerConnection?.createDataChannel(label, init)
        if (dc != null) {
            Logger.i("DataChannel created: $label", TAG)
        } else {
            Logger.e("Failed to create DataChannel: $label", null, TAG)
        }
        return dc
    }

    /**
     * Close the PeerConnection.
     * Releases all connection resources.
     */
    fun close() {
        // close() must come before dispose(), because dispose frees the native object. Nulling the
        // field afterwards makes later SDP calls throw IllegalStateException, addIceCandidate
        // return false and createDataChannel return null.
        peerConnection?.close()
        peerConnection?.dispose()
        peerConnection = null
        // The flow is reset here directly instead of relying on a later observer callback.
        // Observers see DISCONNECTED as soon as close() returns.
        _connectionState.value = PeerState.DISCONNECTED
        Logger.i("PeerConnection closed", TAG)
    }

    /**
     * Dispose the PeerConnectionFactory.
     */
    fun dispose() {
        // The connection is closed before the factory that created it is freed.
        close()
        factory?.dispose()
        factory = null
        // Clearing the flag lets a later initialize() build a new factory.
        isInitialized = false
        Logger.i("PeerConnectionFactory disposed", TAG)
    }

    // Maps the WebRTC connection state onto the app's peer state
    private fun mapConnectionState(state: PeerConnection.PeerConnectionState): PeerState {
        // NEW, CLOSED and WebRTC DISCONNECTED all collapse to DISCONNECTED. A collector cannot
        // tell "not yet started" from "ended". The else branch catches any state without its own
        // mapping.
        return when (state) {
            PeerConnection.PeerConnectionState.CONNECTED -> PeerState.CONNECTED
            PeerConnection.PeerConnectionState.CONNECTING -> PeerState.CONNECTING
            PeerConnection.PeerConnectionState.FAILED -> PeerState.FAILED
            PeerConnection.PeerConnectionState.DISCONNECTED -> PeerState.DISCONNECTED
            PeerConnection.PeerConnectionState.CLOSED -> PeerState.DISCONNECTED
            PeerConnection.PeerConnectionState.NEW -> PeerState.DISCONNECTED
            else -> PeerState.DISCONNECTED
        }
    }
}
