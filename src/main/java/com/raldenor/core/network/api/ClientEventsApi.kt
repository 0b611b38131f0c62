package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Client telemetry endpoints.
 */
interface ClientEventsApi {

    /** POST /api/v1/client/events/locale */
    @POST("api/v1/client/events/locale")
    suspend fun reportLocale(@Body dto: LocaleEventDto): Response<Unit>

    /** POST /api/v1/client/events/autostart */
    @POST("api/v1/client/events/autostart")
    suspend fun reportAutostart(@Body dto: AutostartEventDto): Response<Unit>

    /** POST /api/v1/client/events/messenger */
    @POST("api/v1/client/events/messenger")
    suspend fun reportMessengerFunnel(@Body events: List<MessengerFunnelEventDto>): Response<Unit>
}
