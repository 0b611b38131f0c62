/*
 * Groups a provider's node counts, rating, uptime, task outcomes and reliability score into one
 * record.
 */
package com.raldenor.domain.marketplace.repository

data class ProviderStats(
    val totalNodes: Int,
    val onlineNodes: Int,
    val totalAssigned: Int,
    val averageRating: Double,
    val totalReviews: Int,
    val uptimePercent: Double,
    val tasksCompleted: Int,
    val tasksFailed: Int,
    val reliabilityScore: Double
)
