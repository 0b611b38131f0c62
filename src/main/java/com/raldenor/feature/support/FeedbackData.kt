/*
 * Carries one ticket's rating, with the comment and helpfulness answer optional.
 */
package com.raldenor.feature.support

data class FeedbackData(
    val ticketId: String,
    val rating: Int,
    val comment: String = "",
    val wasHelpful: Boolean? = null,
)
