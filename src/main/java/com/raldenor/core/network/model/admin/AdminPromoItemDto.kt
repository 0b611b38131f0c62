/*
 * Holds one promotion as the admin API returns it, read by Gson from snake_case JSON.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * With defaults on every parameter Kotlin emits a no-argument constructor, so absent keys keep
 * these values, such as a multiplier of 1.0.
 */
data class AdminPromoItemDto(
    @SerializedName("id")         val id: String = "",
    @SerializedName("name")       val name: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("multiplier") val multiplier: Double = 1.0,
    @SerializedName("starts_at")  val startsAt: String = "",
    @SerializedName("ends_at")    val endsAt: String = "",
    @SerializedName("is_active")  val isActive: Boolean = false,
    @SerializedName("is_live")    val isLive: Boolean = false,
    @SerializedName("created_at") val createdAt: String = "",
)
