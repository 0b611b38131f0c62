/*
 * Carries the count of campaigns awaiting review within the ops queues.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminOpsCampaignsQueueDto(
    @SerializedName("pending_review") val pendingReview: Int,
)
