/*
 * Wraps campaign items with a total, typed Int, unlike Long elsewhere.
 */
package com.raldenor.domain.server.model

data class PaginatedAdminCampaigns(
    val campaigns: List<AdminCampaignItem>,
    val total: Int
)
