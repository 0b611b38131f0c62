package com.raldenor.core.network.websocket

import com.raldenor.core.network.api.WsTicketApi
import com.raldenor.core.network.auth.TokenProvider
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Provides the WebSocket authentication parameter as a (name, value) pair.
 *
 * Flow:
 * 1. Request a ticket from [WsTicketApi] and return `"ticket" to <ticket>`.
 *
 * Fallback: If the ticket request fails, fall back to `"token" to <access token>`.
 * Throws [IllegalStateException] if no access token is available either.
 */
@Singleton
class WsTicketProvider @Inject constructor(
    private val wsTicketApi: WsTicketApi,
    private val tokenProvider: TokenProvider
) {

    suspend fun getWsAuthParam(): Pair<String, String> {
        return try {
            val resp = wsTicketApi.getTicket()
            "ticket" to resp.ticket
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not turned into a token fallback by the catch
            // below.
            throw e
        } catch (e: Exception) {
            // Any other failure of the ticket call, such as an HTTP or parse error, falls back to
            // sending the raw access token.
            val token = tokenProvider.getAccessToken()
                ?: throw IllegalStateException("No access token available for WS auth")
            "token" to token
        }
    }
}
