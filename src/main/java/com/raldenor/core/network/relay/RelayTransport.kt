package com.raldenor.core.network.relay

/**
 * Abstract relay transport layer.
 */
interface RelayTransport {
    /** Send an API request through the relay and return the response. */
    suspend fun sendRequest(request: RelayApiRequest): RelayApiResponse

    /** Check if the transport is connected and ready. */
    fun isConnected(): Boolean

    /** Disconnect the transport. */
    fun disconnect()
}
