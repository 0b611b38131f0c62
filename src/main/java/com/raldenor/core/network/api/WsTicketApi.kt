/*
 * Declares a suspending Retrofit POST call that returns a ticket response.
 */
package com.raldenor.core.network.api

import retrofit2.http.POST

interface WsTicketApi {
    @POST("api/v1/ws-ticket")
    suspend fun getTicket(): WsTicketResponse
}
