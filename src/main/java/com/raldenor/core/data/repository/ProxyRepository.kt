/*
 * Suspend operations for bandwidth proxy plans: listing plans and the caller's subscriptions,
 * subscribing to a plan by id, and reading usage for one subscription, each returning a Result.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.network.model.bandwidth.BandwidthPlanResponse
import com.raldenor.core.network.model.bandwidth.BandwidthSubscriptionResponse
import com.raldenor.core.network.model.bandwidth.BandwidthUsageResponse

interface ProxyRepository {
    suspend fun getPlans(): Result<List<BandwidthPlanResponse>>

    suspend fun getMySubscriptions(): Result<List<BandwidthSubscriptionResponse>>

    suspend fun subscribe(planId: String): Result<BandwidthSubscriptionResponse>

    suspend fun getUsage(subscriptionId: String): Result<BandwidthUsageResponse>
}
