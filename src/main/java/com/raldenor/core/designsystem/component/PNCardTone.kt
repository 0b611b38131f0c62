package com.raldenor.core.designsystem.component

/**
 * Card visual styles
 */
enum class PNCardTone {
    /**
     * Declaration order sets each ordinal, so reordering changes ordinals and entries order.
     */
    Surface,
    Elevated,
    Accent
}
