/*
 * Finance dashboard snapshot: Int counts of pending withdrawals and transfers and of today's
 * approved and failed items, plus today's volume as a Double.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class FinanceOverviewResponse(
    @SerializedName("pending_withdrawals") val pendingWithdrawals: Int,
    @SerializedName("approved_today") val approvedToday: Int,
    @SerializedName("failed_today") val failedToday: Int,
    @SerializedName("volume_today") val volumeToday: Double,
    @SerializedName("pending_transfers") val pendingTransfers: Int
)
