/*
 * Bundles one token's details with text lists, links and a last-update time string.
 */
package com.raldenor.feature.profile.data

data class TokenOverviewResponse(
    val token: TokenOverviewTokenDto,
    val highlights: List<String>,
    val utility: List<String>,
    val economy_contours: List<String>,
    val links: List<TokenOverviewLinkDto>,
    val last_updated: String,
)
