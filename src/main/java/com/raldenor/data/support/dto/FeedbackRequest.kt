package com.raldenor.data.support.dto

import com.google.gson.annotations.SerializedName

/**
 * Запрос обратной связи.
 */
data class FeedbackRequest(
    val rating: Int,
    val comment: String? = null,
    @SerializedName("was_helpful") val wasHelpful: Boolean = true
)
