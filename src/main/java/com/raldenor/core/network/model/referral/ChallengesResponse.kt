package com.raldenor.core.network.model.referral

/**
 * 顶层 envelope：`{ "challenges": [...], "count": N }`。
 */
data class ChallengesResponse(
    val challenges: List<UserChallengeProgressDto>,
    val count: Int = 0,
)
