package com.raldenor.domain.referral.model

/**
 * Reordering entries changes ordinal and compareTo results.
 */
enum class ReferralBadgeTier {
    BRONZE,
    SILVER,
    GOLD,
    PLATINUM,
    DIAMOND;

    companion object {
        // Accepts both tier names and rarity names; unknown values fall back to BRONZE.
        fun fromString(value: String): ReferralBadgeTier {
            // Kotlin uppercase() ignores the device locale, so matching is case-insensitive
            // everywhere.
            return when (value.uppercase()) {
                "COMMON", "BRONZE" -> BRONZE
                "UNCOMMON", "SILVER" -> SILVER
                "RARE", "GOLD" -> GOLD
                "EPIC", "PLATINUM" -> PLATINUM
                "LEGENDARY", "DIAMOND" -> DIAMOND
                else -> BRONZE
            }
        }
    }
}
