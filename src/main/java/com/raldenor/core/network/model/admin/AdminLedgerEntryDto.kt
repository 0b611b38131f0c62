package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminLedgerEntryDto(
    val id: Long,
    @SerializedName("user_id") val userId: String?,
    val currency: String,
    val operation: String,
    val amount: Double,
    @SerializedName("balance_before") val balanceBefore: Double,
    @SerializedName("balance_after") val balanceAfter: Double,
    @SerializedName("reference_type") val referenceType: String?,
    @SerializedName("reference_id") val referenceId: String?,
    val description: String?,
    @SerializedName("created_by") val createdBy: String?,
    @SerializedName("created_at") val createdAt: String,
)
