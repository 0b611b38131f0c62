/*
 * Carries one badge's English and Russian text, category, rarity, icon and XP reward.
 */
package com.raldenor.feature.profile.data

data class BadgeDto(
    val id: String,
    val name_en: String,
    val name_ru: String,
    val description_en: String?,
    val description_ru: String?,
    val category: String,
    val rarity: String,
    val icon: String,
    val xp_reward: Int,
    val condition_type: String?,
    val condition_value: Int?,
)
