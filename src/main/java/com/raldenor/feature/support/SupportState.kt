package com.raldenor.feature.support

/**
 * ✅ STATE
 */
data class SupportState(
    val isLoading: Boolean = false,
    val openTicketsCount: Int = 0,
    val unreadMessagesCount: Int = 0,
    val userName: String = "",
    val userEmail: String = "",
    val error: String? = null,
    val contextState: SupportContextState = SupportContextState(),
)
