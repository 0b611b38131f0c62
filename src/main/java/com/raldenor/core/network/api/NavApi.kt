/*
 * Declares Retrofit suspend calls for navigation badges, one user-level and one admin-level,
 * returning raw Responses so callers check status themselves.
 */
package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.GET

interface NavApi {

    /**
     * GET /api/v1/nav/badges
     */
    @GET("api/v1/nav/badges")
    suspend fun getUserNavBadges(): Response<UserNavBadgesDto>

    /**
     * GET /api/v1/admin/nav/badges
     */
    @GET("api/v1/admin/nav/badges")
    suspend fun getAdminNavBadges(): Response<AdminNavBadgesDto>
}
