/*
 * Immutable holder for a single count of campaigns pending review.
 */
package com.raldenor.domain.server.model

data class AdminOpsCampaignsQueue(val pendingReview: Int)
