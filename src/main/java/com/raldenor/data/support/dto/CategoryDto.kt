package com.raldenor.data.support.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO-классы для работы с API поддержки.
 * Соответствуют серверным структурам данных.
 */

/**
 * Категория FAQ/тикетов.
 */
data class CategoryDto(
    val key: String = "",
    val name: String,
    val description: String? = null,
    val icon: String? = null,
    val id: String = "",
    @SerializedName("parent_id") val parentId: String? = null,
    val slug: String = "",
    @SerializedName("icon_url") val iconUrl: String? = null,
    @SerializedName("icon_emoji") val iconEmoji: String? = null,
    val color: String? = null,
    @SerializedName("article_count") val articleCount: Int = 0,
    @SerializedName("sort_order") val sortOrder: Int = 0,
    @SerializedName("is_visible") val isVisible: Boolean = true,
    val subcategories: List<CategoryDto>? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null
)
