/*
 * Immutable proxy screen snapshot: plans, subscriptions and optional usage, plus loading, error
 * and subscribe-dialog fields.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.network.model.bandwidth.BandwidthPlanResponse
import com.raldenor.core.network.model.bandwidth.BandwidthSubscriptionResponse
import com.raldenor.core.network.model.bandwidth.BandwidthUsageResponse

/**
 * Defaults give an idle, empty screen with no usage, no error, no selected plan and the dialog
 * closed.
 */
data class ProxyUiState(
    val isLoading: Boolean = false,
    val plans: List<BandwidthPlanResponse> = emptyList(),
    val subscriptions: List<BandwidthSubscriptionResponse> = emptyList(),
    val usage: BandwidthUsageResponse? = null,
    val error: String? = null,
    // Subscribe dialog
    val isSubscribing: Boolean = false,
    val selectedPlanId: String? = null,
    val showSubscribeDialog: Boolean = false,
)
