package com.raldenor.core.designsystem.component.gamification

/**
 * Challenge status for UI display.
 */
enum class ChallengeStatus {
    /**
     * Declared in lifecycle order, so ordinals run from not started to claimed.
     */
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETED,
    CLAIMED
}
