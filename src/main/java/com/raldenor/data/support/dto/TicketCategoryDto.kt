/*
 * Describes a support ticket category as Gson reads it, with SerializedName mapping snake_case
 * JSON keys onto camelCase properties.
 */
package com.raldenor.data.support.dto

import com.google.gson.annotations.SerializedName

/**
 * Subcategories nest as a nullable list of their own DTO; sortOrder, requiresPriority and
 * defaultPriority default to 0, false and "normal" when built from Kotlin.
 */
data class TicketCategoryDto(
    val id: String,
    val name: String,
    val description: String? = null,
    @SerializedName("icon_emoji") val iconEmoji: String? = null,
    val subcategories: List<TicketSubcategoryDto>? = null,
    @SerializedName("sort_order") val sortOrder: Int = 0,
    @SerializedName("requires_priority") val requiresPriority: Boolean = false,
    @SerializedName("default_priority") val defaultPriority: String = "normal"
)
