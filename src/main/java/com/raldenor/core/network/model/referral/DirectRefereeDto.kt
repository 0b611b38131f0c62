package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * 单条 referee 记录。
 *
 * [earnings] 后端可能给 Double 或 String——通过 [@JsonAdapter] 统一转成 Double。
 */
data class DirectRefereeDto(
    @SerializedName("user_id") val userId: String,
    val email: String? = null,
    val nickname: String? = null,
    val status: String = "pending",
    @SerializedName("joined_at") val joinedAt: String? = null,
    @SerializedName("matured_at") val maturedAt: String? = null,
    @JsonAdapter(StringOrDoubleAdapter::class)
    val earnings: Double = 0.0,
)
