package com.raldenor.core.designsystem.component.gamification

/** Badge rarity tiers affecting visual prominence */
enum class BadgeRarity {
    /**
     * Declared from least to most rare, so ordinal comparisons follow this order.
     */
    COMMON,
    RARE,
    EPIC,
    LEGENDARY
}
