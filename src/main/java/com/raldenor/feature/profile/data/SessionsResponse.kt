package com.raldenor.feature.profile.data

/**
 * Sessions列表响应
 */
data class SessionsResponse(
    val sessions: List<SessionDto>
)
