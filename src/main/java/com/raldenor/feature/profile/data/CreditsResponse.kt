/*
 * Pairs a user id with a fractional test credit balance.
 */
package com.raldenor.feature.profile.data

data class CreditsResponse(
    val user_id: String,
    val test_credits: Double,
)
