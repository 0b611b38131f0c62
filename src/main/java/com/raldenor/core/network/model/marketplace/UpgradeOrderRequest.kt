package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

/**
 * Upgrade Order Request
 */
data class UpgradeOrderRequest(
    @SerializedName("new_plan_id")
    val newPlanId: String
)
