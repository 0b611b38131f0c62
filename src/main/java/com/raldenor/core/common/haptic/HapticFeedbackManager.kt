/*
 * Declares haptic triggering and an on/off setting exposed as a Flow.
 */
package com.raldenor.core.common.haptic

import kotlinx.coroutines.flow.Flow

interface HapticFeedbackManager {
    fun trigger(type: HapticType)
    fun isEnabled(): Flow<Boolean>
    fun setEnabled(enabled: Boolean)
}
