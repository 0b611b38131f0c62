package com.raldenor.core.network.auth

/**
 * 세션 만료 이벤트
 */
data class SessionExpiredEvent(
    val isManualLogout: Boolean
)
