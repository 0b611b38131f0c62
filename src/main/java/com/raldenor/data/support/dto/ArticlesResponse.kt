package com.raldenor.data.support.dto

import com.google.gson.annotations.SerializedName

data class ArticlesResponse(
    val articles: List<ArticleDto>? = null,
    val total: Int,
    val page: Int? = null,
    @SerializedName("total_pages") val totalPages: Int? = null
)
