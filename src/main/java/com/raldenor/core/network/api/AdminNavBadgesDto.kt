/*
 * Holds three integer badge counts, each defaulting to zero when not passed in.
 */
package com.raldenor.core.network.api

data class AdminNavBadgesDto(
    val messages_active: Int = 0,
    val support_open: Int = 0,
    val support_unassigned: Int = 0,
)
