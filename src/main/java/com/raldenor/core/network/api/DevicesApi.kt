package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Each call returns Response, so HTTP error statuses come back as values instead of exceptions;
 * callers must check isSuccessful before reading body(). Paths have no leading slash, so Retrofit
 * resolves them relative to the base URL and keeps any path prefix it has. Response<Unit> calls
 * expect no usable body. The period default of "today" is a Kotlin default, so it is sent whenever
 * a caller omits period.
 */
interface DevicesApi {

    /** Create a pairing code. */
    @POST("api/v1/devices/pair")
    suspend fun createPairingCode(): Response<PairingCodeResponse>

    /** Get the fleet summary. */
    @GET("api/v1/devices/fleet-summary")
    suspend fun getFleetSummary(): Response<FleetSummaryResponse>

    /** Get the workload of a single device. */
    @GET("api/v1/devices/{id}/workload")
    suspend fun getDeviceWorkload(@Path("id") deviceId: String): Response<WorkloadResponseDto>

    /** Confirm pairing. */
    @POST("api/v1/devices/pair/confirm")
    suspend fun confirmPairing(@Body request: PairConfirmRequest): Response<Unit>

    /** List the user's devices. */
    @GET("api/v1/devices")
    suspend fun getDevices(): Response<List<UserDeviceDto>>

    /** Get full device detail. */
    @GET("api/v1/devices/{id}")
    suspend fun getDeviceDetail(@Path("id") deviceId: String): Response<UserDeviceDto>

    /** Send a command to a device. */
    @POST("api/v1/devices/{id}/command")
    suspend fun sendCommand(
        @Path("id") deviceId: String,
        @Body request: DeviceCommandRequest,
    ): Response<Unit>

    /** Rename a device. */
    @PATCH("api/v1/devices/{id}")
    suspend fun renameDevice(
        @Path("id") deviceId: String,
        @Body request: RenameDeviceRequest,
    ): Response<Unit>

    /** Get stats for a device over the given period. */
    @GET("api/v1/devices/{id}/stats")
    suspend fun getDeviceStats(
        @Path("id") deviceId: String,
        @Query("period") period: String = "today",
    ): Response<DeviceStatsResponse>

    /** Remove a device. */
    @DELETE("api/v1/devices/{id}")
    suspend fun removeDevice(@Path("id") deviceId: String): Response<Unit>

    /** Get device network settings. */
    @GET("api/v1/devices/{id}/network-settings")
    suspend fun getNetworkSettings(@Path("id") deviceId: String): Response<DeviceNetworkSettingsDto>

    /** Update device network settings. */
    @PUT("api/v1/devices/{id}/network-settings")
    suspend fun putNetworkSettings(
        @Path("id") deviceId: String,
        @Body settings: DeviceNetworkSettingsDto,
    ): Response<Unit>
}
