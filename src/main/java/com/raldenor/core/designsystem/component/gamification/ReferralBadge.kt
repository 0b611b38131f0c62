/*
 * Describes one badge a user can earn, with its rarity, XP reward and an optional requirement
 * text.
 */
package com.raldenor.core.designsystem.component.gamification

data class ReferralBadge(
    val id: String,
    val name: String,
    val description: String,
    val icon: String,
    val rarity: BadgeRarity,
    val xpReward: Int,
    val requirement: String? = null
)
