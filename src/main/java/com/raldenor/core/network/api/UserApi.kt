/*
 * Retrofit suspend endpoints for the current user: a PUT that sets the mode and returns no parsed
 * body, and a GET of the profile parsed as UserRoleResponse.
 */
package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface UserApi {
    @PUT("api/v1/users/me/mode")
    suspend fun updateNodeMode(@Body request: UserUpdateModeRequest): Response<Unit>

    @GET("api/v1/users/me/profile")
    suspend fun getMyRole(): Response<UserRoleResponse>
}
