package com.raldenor.core.designsystem.component.gamification

/**
 * Types of confetti particle shapes.
 */
internal enum class ConfettiShape {
    /**
     * create picks uniformly from entries, so each shape appears equally often.
     */
    RECTANGLE,
    CIRCLE,
    STAR
}
