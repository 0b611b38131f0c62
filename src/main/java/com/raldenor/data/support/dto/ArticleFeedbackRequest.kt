package com.raldenor.data.support.dto

import com.google.gson.annotations.SerializedName

data class ArticleFeedbackRequest(
    @SerializedName("is_helpful") val isHelpful: Boolean,
    val comment: String? = null
)
