/*
 * Holds a customer's rating of one order. Construction fails when the rating is outside 1 to 5,
 * which keeps stars at exactly five symbols.
 */
package com.raldenor.domain.marketplace.model

import java.time.Instant

/**
 * Review/rating for an order.
 */
data class Review(
    val id: String,
    val orderId: String,
    val customerId: String,
    val providerNodeId: String,
    val rating: Int,           // 1-5 stars
    val comment: String?,
    val isAnonymous: Boolean,
    val isVisible: Boolean,
    val createdAt: Instant
) {
    init {
        require(rating in 1..5) { "Rating must be between 1 and 5" }
    }

    /**
     * A rating of 4 gives "★★★★☆".
     */
    val stars: String
        get() = "★".repeat(rating) + "☆".repeat(5 - rating)
}
