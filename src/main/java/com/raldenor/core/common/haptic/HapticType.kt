/*
 * Enumerates the seven haptic kinds passed to HapticFeedbackManager.trigger.
 */
package com.raldenor.core.common.haptic

enum class HapticType {
    LIGHT,
    MEDIUM,
    HEAVY,
    SUCCESS,
    ERROR,
    SELECTION,
    TOGGLE
}
