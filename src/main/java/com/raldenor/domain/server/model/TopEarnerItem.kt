/*
 * One user's rank, role and earned total, stored as a Double.
 */
package com.raldenor.domain.server.model

data class TopEarnerItem(
    val userId: String,
    val username: String,
    val role: String,
    val totalEarnedUsd: Double,
    val rank: Int
)
