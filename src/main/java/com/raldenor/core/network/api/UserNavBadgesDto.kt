/*
 * Holds per-user navigation badge counts; each count is zero when the JSON omits it.
 */
package com.raldenor.core.network.api

data class UserNavBadgesDto(
    val inbox_unread: Int = 0,
    val support_open: Int = 0,
    val support_unread: Int = 0,
)
