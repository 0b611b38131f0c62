package com.raldenor.data.support.dto

import com.google.gson.annotations.SerializedName

/**
 * A help-centre article; the list endpoints leave out content.
 */
data class ArticleDto(
    val id: String,
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("category_name") val categoryName: String? = null,
    val category: CategoryDto? = null,
    val slug: String,
    val title: String,
    val summary: String? = null,
    val content: String? = null,
    @SerializedName("content_type") val contentType: String? = null,
    val language: String? = null,
    val tags: List<String>? = null,
    @SerializedName("view_count") val viewCount: Int = 0,
    @SerializedName("helpful_count") val helpfulCount: Int = 0,
    @SerializedName("not_helpful_count") val notHelpfulCount: Int = 0,
    @SerializedName("is_featured") val isFeatured: Boolean = false,
    @SerializedName("is_published") val isPublished: Boolean = true,
    @SerializedName("related_articles") val relatedArticles: List<ArticleDto>? = null,
    @SerializedName("author_name") val authorName: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String,
    @SerializedName("published_at") val publishedAt: String? = null
)
