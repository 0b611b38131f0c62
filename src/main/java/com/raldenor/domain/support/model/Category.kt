package com.raldenor.domain.support.model

import java.time.Instant

/**
 * 帮助分类类型
 */
data class Category(
    val id: String,
    val parentId: String? = null,
    val slug: String,
    val name: String,
    val description: String? = null,
    val iconUrl: String? = null,
    val iconEmoji: String? = null,
    val color: String? = null,
    val articleCount: Int = 0,
    val sortOrder: Int = 0,
    val isVisible: Boolean = true,
    val subcategories: List<Category>? = null,
    val createdAt: Instant? = null,
    val updatedAt: Instant? = null
)
