package com.raldenor.feature.referral

/**
 * Tabs du dashboard referral.
 */
enum class ReferralTab { DASHBOARD, PARTNER_KIT, NETWORK, CHALLENGES, EARNINGS, LEADERBOARD, TEAMS }
