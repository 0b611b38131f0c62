/*
 * Holds one ranked user entry with a role, an integer rank and a Double earnings total.
 */
package com.raldenor.feature.admin

data class TopEarnerData(
    val userId: String,
    val username: String,
    val role: String,
    val totalEarnedUsd: Double,
    val rank: Int
)
