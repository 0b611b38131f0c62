/*
 * Reads and saves the user's schedule at a single path, using GET to fetch and PUT to save.
 */
package com.raldenor.core.network.api

import com.raldenor.core.network.model.schedule.UpdateScheduleRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface ScheduleApi {

    @GET("api/v1/user/schedule")
    suspend fun getSchedule(): Response<ScheduleGetResponse>

    /**
     * Response<Unit> means callers check only the status code.
     */
    @PUT("api/v1/user/schedule")
    suspend fun saveSchedule(@Body request: UpdateScheduleRequest): Response<Unit>
}
