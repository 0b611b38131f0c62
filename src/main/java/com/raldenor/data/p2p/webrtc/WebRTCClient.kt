package com.raldenor.data.p2p.webrtc

import com.raldenor.core.common.util.Logger
import com.raldenor.domain.p2p.model.ConnectionType
import com.raldenor.domain.p2p.model.P2PStatus
import com.raldenor.domain.p2p.model.PeerState
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription
import com.raldenor.domain.p2p.model.PeerConnection as P2PPeerConnection

/**
 * Main WebRTC orchestrator that coordinates [PeerConnectionManager] and
 * [DataChannelHandler] to establish P2P connections with remote clients.
 *
 * ## Connection Flow (as answerer)
 *
 * 1. The remote wants to connect → [acceptConnection] is called
 * 2. We create a [PeerConnection], set the remote offer,
 *    create an answer, and send it back.
 * 3. Both sides exchange ICE candidates (discovered automatically).
 * 4. Once both sides have set remote descriptions and ICE succeeds,
 *    the [DataChannel] opens and messages can flow.
 *
 * ## Usage
 *
 * ```kotlin
 * val webRTCClient: WebRTCClient  // injected
 *
 * // When the remote wants to connect:
 * webRTCClient.acceptConnection(sessionId, offerSdp, iceServers)
 *
 * // Initiate from our side:
 * webRTCClient.connect(sessionId, iceServers)
 *
 * // Send data after connection is established:
 * webRTCClient.sendData(jsonPayload.toByteArray())
 *
 * // Observe incoming data:
 * webRTCClient.incomingData.collect { data -> /* handle */ }
 *
 * // Observe connection status:
 * webRTCClient.status.collect { status -> /* update UI */ }
 * ```
 *
 * @param peerConnectionManager Handles the RTCPeerConnection lifecycle.
 * @param dataChannelHandler Handles the DataChannel and message passing.
 */
@Singleton
class WebRTCClient @Inject constructor(
    private val peerConnectionManager: PeerConnectionManager,
    private val dataChannelHandler: DataChannelHandler,
) {
    /**
     * SupervisorJob keeps one failed ICE send from cancelling the others. Once dispose cancels the
     * scope, further launches do not run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    companion object {
        private const val TAG = "WebRTCClient"
        // This label is used only for the channel created as offerer. As answerer, the channel and
        // its label come from the peer.
        private const val DATA_CHANNEL_LABEL = "raldenor-data"
    }

    private val _status = MutableStateFlow<P2PStatus>(P2PStatus.Disconnected)

    /** Observe the current P2P connection status. */
    val status: StateFlow<P2PStatus> = _status.asStateFlow()

    /** Observe raw binary data messages received from the peer. */
    val incomingData: SharedFlow<ByteArray> = dataChannelHandler.incomingData

    /** Currently active session ID, or null if not connected. */
    private var currentSessionId: String? = null

    /**
     * Callback invoked when a local ICE candidate needs to be sent to the peer.
     * Set by the application layer.
     */
    private var onSendIceCandidate: (suspend (sessionId: String, candidateJson: String) -> Unit)? = null

    /**
     * Callback invoked when a local SDP offer needs to be sent to the peer.
     * Used when we are the initiator.
     */
    private var onSendOffer: (suspend (sessionId: String, offerSdp: String) -> Unit)? = null

    /**
     * Callback invoked when a local SDP answer needs to be sent to the peer.
     * Used when we are the answerer.
     */
    private var onSendAnswer: (suspend (sessionId: String, answerSdp: String) -> Unit)? = null

    /** Tracks whether we've received the remote description (needed before processing ICE). */
    private var remoteDescriptionSet = false

    /** Buffered ICE candidates that arrived before the remote description was set. */
    private val pendingIceCandidates = mutableListOf<org.webrtc.IceCandidate>()

    /**
     * Detected connection type based on ICE candidate analysis.
     * Updated as candidates are gathered.
     */
    private var detectedConnectionType = ConnectionType.DIRECT

    /**
     * Set the callbacks used for sending signaling data to the remote peer.
     *
     * This must be called before [connect] or [acceptConnection] so the
     * WebRTC client can send the SDP offer/answer and ICE candidates.
     *
     * @param sendOffer Called when we create an offer to send to the remote peer.
     * @param sendAnswer Called when we create an answer to send to the remote peer.
     * @param sendIceCandidate Called when we generate an ICE candidate to send to the remote peer.
     */
    fun setSignalingCallbacks(
        sendOffer: suspend (sessionId: String, offerSdp: String) -> Unit,
        sendAnswer: suspend (sessionId: String, answerSdp: String) -> Unit,
        sendIceCandidate: suspend (sessionId: String, candidateJson: String) -> Unit,
    ) {
        // The callbacks are read when each send happens, so replacing them affects every later
        // send.
        this.onSendOffer = sendOffer
        this.onSendAnswer = sendAnswer
        this.onSendIceCandidate = sendIceCandidate
        Logger.i("Signaling callbacks configured", TAG)
    }

    /**
     * Initiate a P2P connection as the **offerer**.
     *
     * Creates a PeerConnection, creates a DataChannel, creates an
     * SDP offer and sends it via the signaling callback. The answer
     * arrives later through [handleRemoteAnswer].
     *
     * @param sessionId Unique session identifier for routing signaling messages.
     * @param iceServers STUN/TURN servers for NAT traversal.
     * @return A [P2PPeerConnection] tracking the connection state.
     */
    suspend fun connect(
        sessionId: String,
        iceServers: List<PeerConnection.IceServer>,
    ): P2PPeerConnection {
        // State from any previous session is reset so that its buffered candidates or connection
        // type never leak into this one.
        currentSessionId = sessionId
        remoteDescriptionSet = false
        pendingIceCandidates.clear()
        detectedConnectionType = ConnectionType.DIRECT
        _status.value = P2PStatus.Connecting

        Logger.i("Initiating P2P connection for session: $sessionId", TAG)

        try {
            // Initialize the peer connection manager
            peerConnectionManager.initialize()

            // Create the RTCPeerConnection
            peerConnectionManager.createPeerConnection(
                iceServers = iceServers,
                onIceCandidate = { candidate ->
                    onLocalIceCandidate(sessionId, candidate)
                },
                onDataChannel = { dc ->
                    onRemoteDataChannel(dc)
                },
                onConnectionChange = { state ->
                    onPeerConnectionStateChange(sessionId, state)
                },
            ) ?: throw IllegalStateException("Failed to create PeerConnection")

            // Create the DataChannel before creating the offer
            val dataChannel = peerConnectionManager.createDataChannel(DATA_CHANNEL_LABEL)
                ?: throw IllegalStateException("Failed to create DataChannel")

            // Attach the DataChannel to our handler
            dataChannelHandler.attachDataChannel(dataChannel)

            // Create and send the offer
            val offer = peerConnectionManager.createOffer()
            // The offer is applied locally before it is sent, so the peer receives exactly the
            // description in use. ICE gathering, and with it onLocalIceCandidate, starts from this
            // call.
            peerConnectionManager.setLocalDescription(offer)

            // Send the offer to the remote peer via signaling
            val sendCallback = onSendOffer
            // Without a callback the offer is never sent, but the call still returns CONNECTING.
            if (sendCallback != null) {
                sendCallback(sessionId, offer.description)
                Logger.i("Offer sent for session: $sessionId", TAG)
            } else {
                Logger.w("No signaling callback for sending offer", TAG)
            }

            Logger.i("P2P connection initiated, waiting for answer: $sessionId", TAG)

            // connectionType only reflects candidates gathered up to this point. Later changes
            // show up through status.
            return P2PPeerConnection(
                peerId = sessionId,
                state = PeerState.CONNECTING,
                connectionType = detectedConnectionType,
            )
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Coroutine cancellation is not an error — rethrow so structured
            // concurrency propagates the cancel signal.
            throw e
        } catch (e: Exception) {
            Logger.e("Failed to initiate P2P connection", e, TAG)
            // Error is set before cleanup. cleanup never writes _status, so the Error value is
            // kept.
            _status.value = P2PStatus.Error(e.message ?: "Connection failed")
            cleanup()
            return P2PPeerConnection(
                peerId = sessionId,
                state = PeerState.FAILED,
                connectionType = ConnectionType.DIRECT,
            )
        }
    }

    /**
     * Accept an incoming P2P connection as the **answerer**.
     *
     * Called when the remote wants to connect. Creates a PeerConnection,
     * sets the remote offer, creates an answer, and sends it back.
     *
     * @param sessionId Unique session identifier from the signal.
     * @param offerSdp The SDP offer from the remote peer.
     * @param iceServers STUN/TURN servers for NAT traversal.
     * @return A [P2PPeerConnection] tracking the connection state.
     */
    suspend fun acceptConnection(
        sessionId: String,
        offerSdp: String,
        iceServers: List<PeerConnection.IceServer>,
    ): P2PPeerConnection {
        // This is the same reset as in connect. Both entry points start from an empty buffer and a
        // DIRECT guess.
        currentSessionId = sessionId
        remoteDescriptionSet = false
        pendingIceCandidates.clear()
        detectedConnectionType = ConnectionType.DIRECT
        _status.value = P2PStatus.Connecting

        Logger.i("Accepting P2P connection for session: $sessionId", TAG)

        try {
            // Initialize the peer connection manager
            peerConnectionManager.initialize()

            // Create the RTCPeerConnection
            peerConnectionManager.createPeerConnection(
                iceServers = iceServers,
                onIceCandidate = { candidate ->
                    onLocalIceCandidate(sessionId, candidate)
                },
                onDataChannel = { dc ->
                    onRemoteDataChannel(dc)
                },
                onConnectionChange = { state ->
                    onPeerConnectionStateChange(sessionId, state)
                },
            ) ?: throw IllegalStateException("Failed to create PeerConnection")

            // Set the remote offer
            val remoteDesc = SessionDescription(
                SessionDescription.Type.OFFER,
                offerSdp,
            )
            peerConnectionManager.setRemoteDescription(remoteDesc)
            // Buffered candidates are drained before the answer is created. Any candidate arriving
            // after this point goes straight to addIceCandidate.
            remoteDescriptionSet = true

            // Drain any buffered ICE candidates that arrived before the remote description
            drainPendingIceCandidates()

            // Create and send the answer
            val answer = peerConnectionManager.createAnswer()
            peerConnectionManager.setLocalDescription(answer)

            // Send the answer back to the remote peer
            val sendCallback = onSendAnswer
            if (sendCallback != null) {
                sendCallback(sessionId, answer.description)
                Logger.i("Answer sent for session: $sessionId", TAG)
            } else {
                Logger.w("No signaling callback for sending answer", TAG)
            }

            return P2PPeerConnection(
                peerId = sessionId,
                state = PeerState.CONNECTING,
                connectionType = detectedConnectionType,
            )
        } catch (e: kotlinx.coroutines.CancellationException) {
            // This catch must come before the catch for Exception, because CancellationException
            // is an Exception. Without it, a cancel would be reported as Error and would tear down
            // the connection.
            throw e
        } catch (e: Exception) {
            Logger.e("Failed to accept P2P connection", e, TAG)
            _status.value = P2PStatus.Error(e.message ?: "Accept connection failed")
            cleanup()
            return P2PPeerConnection(
                peerId = sessionId,
                state = PeerState.FAILED,
                connectionType = ConnectionType.DIRECT,
            )
        }
    }

    /**
     * Handle a remote SDP answer received via the signaling channel.
     *
     * Called when the remote peer responds to our offer. Sets the
     * remote description, completing the SDP exchange.
     *
     * @param sessionId The session this answer belongs to.
     * @param answerSdp The SDP answer from the remote peer.
     */
    suspend fun handleRemoteAnswer(sessionId: String, answerSdp: String) {
        // Answers for another session, or answers arriving after cleanup, are ignored and leave
        // the status unchanged.
        if (currentSessionId != sessionId) {
            Logger.w(
                "Received answer for unknown session: $sessionId " +
                    "(current=$currentSessionId)",
                TAG,
            )
            return
        }

        try {
            val remoteDesc = SessionDescription(
                SessionDescription.Type.ANSWER,
                answerSdp,
            )
            peerConnectionManager.setRemoteDescription(remoteDesc)
            // The flag is set only after setRemoteDescription returns. If that call throws,
            // candidates keep being buffered.
            remoteDescriptionSet = true

            // Drain any buffered ICE candidates
            drainPendingIceCandidates()

            Logger.i("Remote answer set for session: $sessionId", TAG)
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e("Failed to set remote answer", e, TAG)
            // A failed answer sets the status to Error but does not call cleanup, so the peer
            // connection stays open.
            _status.value = P2PStatus.Error("Failed to set remote answer: ${e.message}")
        }
    }

    /**
     * Handle a remote ICE candidate received via the signaling channel.
     *
     * ICE candidates may arrive before the remote description is set,
     * so they are buffered until [remoteDescriptionSet] is true.
     *
     * @param sessionId The session this candidate belongs to.
     * @param sdpMid The media stream identification tag.
     * @param sdpMLineIndex The index of the media description.
     * @param sdp The candidate string.
     */
    fun handleRemoteIceCandidate(
        sessionId: String,
        sdpMid: String,
        sdpMLineIndex: Int,
        sdp: String,
    ) {
        // Candidates for another session are dropped. After cleanup currentSessionId is null, so
        // every candidate is dropped until the next connect or acceptConnection call.
        if (currentSessionId != sessionId) {
            Logger.w(
                "Received ICE for unknown session: $sessionId " +
                    "(current=$currentSessionId)",
                TAG,
            )
            return
        }

        val candidate = IceCandidate(sdpMid, sdpMLineIndex, sdp)

        // Candidates arriving before the remote description are held here.
        // drainPendingIceCandidates applies them in arrival order once the description has been
        // set.
        if (!remoteDescriptionSet) {
            // Buffer the candidate until the remote description arrives
            Logger.d("Queuing ICE candidate (remote description not set yet)", TAG)
            pendingIceCandidates.add(candidate)
        } else {
            peerConnectionManager.addIceCandidate(candidate)
        }
    }

    /**
     * Send data over the established DataChannel.
     *
     * @param data The bytes to send.
     * @return `true` if the data was sent, `false` otherwise.
     */
    fun sendData(data: ByteArray): Boolean {
        return dataChannelHandler.sendData(data)
    }

    /**
     * Disconnect the P2P connection and release all resources.
     *
     * Closes the DataChannel and PeerConnection, resetting all state.
     */
    fun disconnect() {
        // The status is written after cleanup, so Disconnected is the final value even if the
        // close produces state callbacks.
        Logger.i("Disconnecting P2P connection: ${currentSessionId}", TAG)
        cleanup()
        _status.value = P2PStatus.Disconnected
    }

    /**
     * Internal cleanup of all WebRTC resources.
     */
    private fun cleanup() {
        // The DataChannel is closed before the PeerConnection that carries it.
        dataChannelHandler.close()
        peerConnectionManager.close()
        // Clearing the session makes every later answer and candidate for it be ignored.
        currentSessionId = null
        remoteDescriptionSet = false
        pendingIceCandidates.clear()
        detectedConnectionType = ConnectionType.DIRECT
    }

    /**
     * Full cleanup: releases all resources and cancels the internal scope.
     */
    fun dispose() {
        // cleanup runs before the manager is disposed, so the connection is closed while the
        // manager still holds it. After scope.cancel this instance can no longer send ICE
        // candidates.
        cleanup()
        peerConnectionManager.dispose()
        scope.cancel()
        _status.value = P2PStatus.Disconnected
        Logger.i("WebRTCClient fully disposed", TAG)
    }

    // -----------------------------------------------------------------------
    // WebRTC callbacks
    // -----------------------------------------------------------------------

    /**
     * Called when our local peer generates an ICE candidate.
     *
     * Serializes the candidate and sends it to the remote peer via
     * the signaling callback.
     */
    private fun onLocalIceCandidate(sessionId: String, candidate: IceCandidate) {
        // Track connection type from candidate type
        detectConnectionType(candidate)

        // The send is suspending, so it runs on the scope rather than in the WebRTC callback. Each
        // candidate gets its own coroutine on Dispatchers.IO, so the send order between candidates
        // is not fixed. Candidates may also reach the peer before the offer or answer does.
        scope.launch {
            try {
                val candidateJson = buildIceCandidateJson(candidate)
                val sendCallback = onSendIceCandidate
                if (sendCallback != null) {
                    sendCallback(sessionId, candidateJson)
                    Logger.d("ICE candidate sent for session: $sessionId", TAG)
                } else {
                    Logger.w("No signaling callback for sending ICE candidate", TAG)
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.e("Failed to send ICE candidate", e, TAG)
            }
        }
    }

    /**
     * Called when the remote peer opens a DataChannel (when we're the answerer).
     */
    private fun onRemoteDataChannel(dc: DataChannel) {
        // Only the answerer gets here. As offerer, the channel is attached in connect.
        Logger.i("Remote DataChannel received: ${dc.label()}", TAG)
        dataChannelHandler.attachDataChannel(dc)
    }

    /**
     * Called when the PeerConnection state changes.
     */
    private fun onPeerConnectionStateChange(
        sessionId: String,
        state: PeerConnection.PeerConnectionState,
    ) {
        Logger.i("PeerConnection state for $sessionId: $state", TAG)

        // connectionType is captured at the moment CONNECTED arrives. The sessionId is passed as
        // peerId. DISCONNECTED and FAILED only change the status here and do not run cleanup.
        _status.value = when (state) {
            PeerConnection.PeerConnectionState.CONNECTED -> {
                P2PStatus.Connected(
                    peerId = sessionId,
                    connectionType = detectedConnectionType,
                )
            }
            PeerConnection.PeerConnectionState.CONNECTING,
            PeerConnection.PeerConnectionState.NEW -> {
                P2PStatus.Connecting
            }
            PeerConnection.PeerConnectionState.FAILED -> {
                P2PStatus.Error("Connection failed")
            }
            PeerConnection.PeerConnectionState.DISCONNECTED -> {
                P2PStatus.Disconnected
            }
            PeerConnection.PeerConnectionState.CLOSED -> {
                P2PStatus.Disconnected
            }
            else -> {
                P2PStatus.Disconnected
            }
        }
    }

    /**
     * Drains any buffered ICE candidates that arrived before the
     * remote description was set.
     */
    private fun drainPendingIceCandidates() {
        // The buffer is cleared only after every candidate has been passed on.
        if (pendingIceCandidates.isNotEmpty()) {
            Logger.d("Draining ${pendingIceCandidates.size} pending ICE candidates", TAG)
            for (candidate in pendingIceCandidates) {
                peerConnectionManager.addIceCandidate(candidate)
            }
            pendingIceCandidates.clear()
        }
    }

    /**
     * Detects the connection type based on the ICE candidate's SDP string.
     *
     * The candidate string contains the connection type in the format:
     * ```
     * candidate:<foundation> <component> <transport> <priority>
     *   <host> <port> typ <host|srflx|relay> ...
     * ```
     */
    private fun detectConnectionType(candidate: IceCandidate) {
        // The whole candidate line is matched by substring, not just the typ field, and the first
        // branch that matches wins. A line containing both "relay" and "host" counts as TURN. Each
        // recognized candidate overwrites the previous result, so the value reflects the last one
        // seen rather than the best one.
        val sdp = candidate.sdp.lowercase()
        detectedConnectionType = when {
            "relay" in sdp || "turn" in sdp -> ConnectionType.TURN
            "srflx" in sdp || "stun" in sdp -> ConnectionType.STUN
            "host" in sdp -> ConnectionType.DIRECT
            else -> detectedConnectionType // Keep current
        }
    }

    /**
     * Builds a JSON representation of an ICE candidate for transmission
     * to the remote peer via the signaling channel.
     */
    private fun buildIceCandidateJson(candidate: IceCandidate): String {
        // Only the sdp value goes through escapeJson. sdpMid is inserted inside quotes as it is,
        // and sdpMLineIndex is written as a bare JSON number. For example, sdpMid "0" with index 0
        // gives {"sdpMid":"0","sdpMLineIndex":0,"sdp":"..."}.
        return """{"sdpMid":"${candidate.sdpMid}","sdpMLineIndex":${candidate.sdpMLineIndex},"sdp":"${escapeJson(candidate.sdp)}"}"""
    }

    /**
     * Escapes special JSON characters in a string.
     */
    private fun escapeJson(value: String): String {
        // Backslashes must be replaced first. Otherwise the backslashes added by the later
        // replacements would be doubled again. For example, a"b becomes a\"b and not a\\"b.
        return value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
    }
}
