package com.raldenor.feature.profile

/**
 * Leaderboard period filter.
 */
enum class LeaderboardPeriod {
    /**
     * Constant names are lowercased into the leaderboard request, so renaming one changes the
     * value sent.
     */
    DAILY,
    WEEKLY,
    MONTHLY,
    ALL_TIME
}
