package com.raldenor.core.network.model.referral

data class CreateTeamRequest(
    val name: String,
    val description: String,
)
