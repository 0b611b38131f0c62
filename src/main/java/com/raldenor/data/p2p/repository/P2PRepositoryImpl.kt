package com.raldenor.data.p2p.repository

import com.raldenor.core.common.util.Logger
import com.raldenor.core.network.api.TurnApi
import com.raldenor.data.p2p.model.TURNCredentials
import com.raldenor.data.p2p.webrtc.SignalingClient
import com.raldenor.data.p2p.webrtc.WebRTCClient
import com.raldenor.domain.p2p.model.P2PStatus
import com.raldenor.domain.p2p.model.SignalType
import com.raldenor.domain.p2p.repository.P2PRepository
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.webrtc.PeerConnection

@Singleton
class P2PRepositoryImpl @Inject constructor(
    private val webRTCClient: WebRTCClient,
    private val signalingClient: SignalingClient,
    private val turnApi: TurnApi
) : P2PRepository {

    companion object {
        private const val TAG = "P2PRepositoryImpl"

        /**
         * Default STUN servers (Google's public STUN servers).
         */
        private val DEFAULT_ICE_SERVERS = listOf(
            PeerConnection.IceServer.builder("stun:stun.l.google.com:19302")
                .createIceServer(),
            PeerConnection.IceServer.builder("stun:stun1.l.google.com:19302")
                .createIceServer()
        )
    }

    // Exception handler for the coroutine scope
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Logger.e("Uncaught exception in P2PRepositoryImpl scope", throwable, TAG)
    }

    // Use SupervisorJob so one failing coroutine doesn't cancel all others
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + exceptionHandler
    )

    // Track whether we've been initialized
    private var isInitialized = false

    // Job for the signaling collection
    private var signalingCollectJob: Job? = null

    // TURN credentials cache
    private var cachedTurnCredentials: TURNCredentials? = null
    /**
     * Zero stands for "no credentials fetched yet" and is restored by cleanup.
     */
    private var credentialsExpiryTimeMs: Long = 0

    // TURN credential refresh job
    private var credentialRefreshJob: Job? = null

    // Margin before credential expiry to refresh (1 hour)
    private val CREDENTIAL_REFRESH_MARGIN_MS = 60 * 60 * 1000L

    /**
     * Wires the signaling pipeline once.
     * Sets up the outbound callbacks on WebRTCClient and starts
     * collecting incoming signaling messages.
     */
    private fun ensureInitialized() {
        // Only the first call wires callbacks and starts collection; later calls return here.
        // cleanup clears the flag.
        if (isInitialized) return

        // Wire WebRTCClient outbound signaling to SignalingClient
        webRTCClient.setSignalingCallbacks(
            { sessionId, sdp ->
                signalingClient.sendOffer(sessionId, sdp)
            },
            { sessionId, sdp ->
                signalingClient.sendAnswer(sessionId, sdp)
            },
            { sessionId, candidate ->
                signalingClient.sendIceCandidate(sessionId, candidate)
            }
        )

        // Collect incoming signaling messages and route to WebRTCClient
        signalingCollectJob = scope.launch {
            signalingClient.messages.collect { message ->
                try {
                    Logger.d("Received signaling message: ${message.type} for session ${message.sessionId}", TAG)
                    when (message.type) {
                        SignalType.OFFER -> {
                            // Use TURN credentials if available
                            val turnCreds = fetchTurnCredentials(message.sessionId)
                            val iceServers = buildIceServers(turnCreds)
                            webRTCClient.acceptConnection(
                                message.sessionId, message.payload, iceServers
                            )
                        }
                        SignalType.ANSWER -> {
                            webRTCClient.handleRemoteAnswer(message.sessionId, message.payload)
                        }
                        SignalType.ICE_CANDIDATE -> {
                            // Parse ICE candidate from payload
                            // Expected format: {"sdpMid": "...", "sdpMLineIndex": N, "sdp": "..."}
                            val json = kotlinx.serialization.json.Json
                                .parseToJsonElement(message.payload)
                                .jsonObject
                            // A missing or non-text field throws here. The catch below logs it and
                            // skips this candidate.
                            val sdpMid = json["sdpMid"]?.jsonPrimitive?.contentOrNull
                                ?: throw IllegalArgumentException("ICE payload missing sdpMid")
                            val sdpMLineIndex = json["sdpMLineIndex"]?.jsonPrimitive?.intOrNull
                                ?: throw IllegalArgumentException("ICE payload missing sdpMLineIndex")
                            val sdp = json["sdp"]?.jsonPrimitive?.contentOrNull
                                ?: throw IllegalArgumentException("ICE payload missing sdp")

                            webRTCClient.handleRemoteIceCandidate(
                                message.sessionId, sdpMid, sdpMLineIndex, sdp
                            )
                        }
                        SignalType.HANGUP -> {
                            Logger.i("Received HANGUP for session: ${message.sessionId}", TAG)
                            // disconnect() takes no session id, so a hangup closes the client's
                            // current connection whatever session it names.
                            webRTCClient.disconnect()
                        }
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so cancelling the job ends the collection. Any
                    // other error only drops the current message, and the stream keeps being
                    // collected.
                    throw e
                } catch (e: Exception) {
                    Logger.e("Error handling signaling message: ${message.type}", e, TAG)
                }
            }
        }

        isInitialized = true
        Logger.i("P2PRepositoryImpl initialized with signaling bridge", TAG)
    }

    override fun observeStatus(): Flow<P2PStatus> {
        ensureInitialized()
        // Initialising here means incoming signaling is routed as soon as status is observed, even
        // before any connect call.
        return webRTCClient.status
    }

    override suspend fun connect(sessionId: String): com.raldenor.domain.p2p.model.PeerConnection {
        ensureInitialized()

        // Fetch TURN credentials for reliable NAT traversal
        val turnCredentials = fetchTurnCredentials(sessionId)
        val iceServers = buildIceServers(turnCredentials)

        // Start credential refresh job before connecting
        startCredentialRefreshJob(sessionId)

        Logger.i("Connecting to peer session: $sessionId with ${iceServers.size} ICE servers", TAG)
        return webRTCClient.connect(sessionId, iceServers)
    }

    /**
     * Checks if credentials are cached and not expired.
     * Returns true if credentials are available and still valid for at least 1 hour.
     */
    private fun areCredentialsValid(): Boolean {
        val currentTime = System.currentTimeMillis()
        // Valid only while expiry lies more than the one-hour margin ahead, so credentials are
        // replaced before they lapse mid-connection.
        return cachedTurnCredentials != null &&
                credentialsExpiryTimeMs > currentTime + CREDENTIAL_REFRESH_MARGIN_MS
    }

    /**
     * Fetches TURN credentials from the TURN API and caches them.
     * Returns the cached credentials if fetching fails, or null if the response body is empty.
     */
    private suspend fun fetchTurnCredentials(nodeId: String): TURNCredentials? {
        // Check if cached credentials are still valid
        if (areCredentialsValid()) {
            Logger.d("Using cached TURN credentials (expires in ${(credentialsExpiryTimeMs - System.currentTimeMillis()) / 1000}s)", TAG)
            return cachedTurnCredentials
        }

        return try {
            Logger.d("Fetching fresh TURN credentials...", TAG)
            val response = turnApi.getCredentials(nodeId)

            if (response.isSuccessful) {
                val credentials = response.body()?.let { creds ->
                    com.raldenor.data.p2p.model.TURNCredentials(
                        username = creds.username,
                        password = creds.password,
                        ttl = creds.ttl,
                        uris = creds.uris
                    )
                }

                if (credentials != null) {
                    cachedTurnCredentials = credentials
                    // TTL is in seconds. A TTL of 86400 puts expiry 24 h ahead, so the cache
                    // counts as valid for the first 23 h. A TTL of 3600 or less never passes
                    // areCredentialsValid, so every call fetches again.
                    credentialsExpiryTimeMs = System.currentTimeMillis() + (credentials.ttl * 1000L)
                    Logger.i("TURN credentials fetched: ${credentials.uris.size} URIs, TTL=${credentials.ttl}s", TAG)
                    credentials
                } else {
                    // An empty successful body returns null without falling back to the cache.
                    null
                }
            } else {
                // The cache is returned unchanged, even if past its expiry, and the expiry is not
                // moved.
                Logger.w("Failed to fetch TURN credentials: ${response.code()}", TAG)
                // Fall back to cached credentials if available
                cachedTurnCredentials
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e("Error fetching TURN credentials", e, TAG)
            // Fall back to cached credentials if available
            cachedTurnCredentials
        }
    }

    /**
     * Starts a background job to refresh credentials before they expire.
     */
    private fun startCredentialRefreshJob(nodeId: String) {
        // Cancel any existing refresh job
        credentialRefreshJob?.cancel()

        // Only one refresh loop runs at a time. The previous loop was cancelled just above, so
        // each connect restarts the schedule.
        credentialRefreshJob = scope.launch {
            while (true) {
                val currentTime = System.currentTimeMillis()
                // A zero expiry means nothing has been fetched, so the refresh runs at once.
                // Otherwise it waits until one margin before expiry. For example, a TTL of 86400 s
                // waits about 23 h.
                val timeUntilRefresh = if (credentialsExpiryTimeMs > 0) {
                    (credentialsExpiryTimeMs - CREDENTIAL_REFRESH_MARGIN_MS - currentTime).coerceAtLeast(0)
                } else {
                    0L
                }

                if (timeUntilRefresh > 0) {
                    Logger.d("Next credential refresh in ${timeUntilRefresh / 1000}s", TAG)
                    kotlinx.coroutines.delay(timeUntilRefresh)
                }

                // The result is ignored; the call matters only for updating the cache. When the
                // margin has been reached, the cache check fails and a fresh fetch is made. On
                // failure the cache and expiry stay as they were.
                fetchTurnCredentials(nodeId)

                // Wait before checking again
                kotlinx.coroutines.delay(60 * 60 * 1000L) // 1 hour
            }
        }
    }

    /**
     * Builds the list of ICE servers including STUN and optional TURN servers.
     */
    private fun buildIceServers(turnCredentials: com.raldenor.data.p2p.model.TURNCredentials?): List<PeerConnection.IceServer> {
        // A copy, so the shared defaults are never mutated. STUN entries come first, then one TURN
        // entry per URI, all sharing the same username and password.
        val iceServers = DEFAULT_ICE_SERVERS.toMutableList()

        if (turnCredentials != null) {
            for (uri in turnCredentials.uris) {
                val turnServer = PeerConnection.IceServer.builder(uri)
                    .setUsername(turnCredentials.username)
                    .setPassword(turnCredentials.password)
                    .createIceServer()
                iceServers.add(turnServer)
            }
            Logger.d("Added ${turnCredentials.uris.size} TURN servers", TAG)
        }

        return iceServers
    }

    override suspend fun disconnect() {
        credentialRefreshJob?.cancel()
        credentialRefreshJob = null
        webRTCClient.disconnect()
    }

    /**
     * Cleans up all resources.
     * Call this when the repository is no longer needed.
     */
    fun cleanup() {
        signalingCollectJob?.cancel()
        signalingCollectJob = null
        credentialRefreshJob?.cancel()
        credentialRefreshJob = null
        cachedTurnCredentials = null
        credentialsExpiryTimeMs = 0
        // Cancels every child of the scope's SupervisorJob, not just the two tracked jobs, and keeps the scope usable.
        scope.coroutineContext.cancelChildren()
        isInitialized = false
        Logger.i("P2PRepositoryImpl cleanup completed", TAG)
    }

    override suspend fun sendData(data: ByteArray) {
        val success = webRTCClient.sendData(data)
        // A failed send is only logged. Callers get no error and cannot tell it from success.
        if (!success) {
            Logger.w("Failed to send ${data.size} bytes via P2P", TAG)
        }
    }

    override fun observeIncomingData(): Flow<ByteArray> {
        // Initialising here lets an incoming OFFER be accepted for a peer that started the
        // session.
        ensureInitialized()
        return webRTCClient.incomingData
    }

    /**
     * Connect with TURN support using fetched credentials.
     * This method can be called explicitly if you have TURN credentials.
     *
     * @param sessionId The session ID for the connection
     * @param turnCredentials Optional TURN credentials for NAT traversal
     * @return PeerConnection object
     */
    suspend fun connectWithTurn(
        sessionId: String,
        turnCredentials: com.raldenor.data.p2p.model.TURNCredentials?
    ): com.raldenor.domain.p2p.model.PeerConnection {
        ensureInitialized()

        // No fetch or refresh loop here; null credentials mean STUN only.
        val iceServers = buildIceServers(turnCredentials)

        Logger.i("Connecting to peer session: $sessionId with ${iceServers.size} ICE servers (including TURN)", TAG)
        return webRTCClient.connect(sessionId, iceServers)
    }
}
