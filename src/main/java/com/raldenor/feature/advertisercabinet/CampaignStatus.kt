/*
 * Lists the nine campaign states; their declaration order sets each ordinal.
 */
package com.raldenor.feature.advertisercabinet

enum class CampaignStatus {
    DRAFT,
    PENDING_PAYMENT,
    PENDING_REVIEW,
    APPROVED,
    REJECTED,
    ACTIVE,
    PAUSED,
    COMPLETED,
    CANCELLED,
}
