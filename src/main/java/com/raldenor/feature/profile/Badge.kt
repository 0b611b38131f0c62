/*
 * Immutable badge definition with paired English and Russian text, an XP reward and an optional
 * unlock condition.
 */
package com.raldenor.feature.profile

data class Badge(
    val id: String,
    val nameEn: String,
    val nameRu: String,
    val descriptionEn: String?,
    val descriptionRu: String?,
    val category: String,
    val rarity: String,
    val icon: String,
    val xpReward: Int,
    val conditionType: String?,
    val conditionValue: Int?
)
