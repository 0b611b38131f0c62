package com.raldenor.core.designsystem.component.gamification

/**
 * Challenge types for visual differentiation.
 */
enum class ChallengeType {
    /**
     * Each new constant must be handled by any exhaustive when over this type.
     */
    DAILY,
    WEEKLY,
    MILESTONE,
    SPECIAL
}
