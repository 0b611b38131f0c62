/*
 * Wraps a list of badge records, which may be empty.
 */
package com.raldenor.feature.profile.data

data class BadgesResponse(val badges: List<BadgeDto>)
