package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Paged by page number, like [WithdrawalsResponse].
 */
data class TransfersResponse(
    @SerializedName("items")
    val items: List<AdminTransferItemDto>,
    @SerializedName("total")
    val total: Long,
    @SerializedName("page")
    val page: Int,
)

data class AdminTransferItemDto(
    @SerializedName("id")
    val id: String,
    @SerializedName("from_user_id")
    val fromUserId: String,
    @SerializedName("from_user_email")
    val fromUserEmail: String,
    @SerializedName("to_user_id")
    val toUserId: String,
    @SerializedName("to_user_email")
    val toUserEmail: String,
    @SerializedName("asset")
    val asset: String,
    @SerializedName("amount")
    val amount: Double,
    @SerializedName("fee")
    val fee: Double,
    @SerializedName("status")
    val status: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("can_reverse")
    val canReverse: Boolean,
)
