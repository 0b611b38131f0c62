package com.raldenor.core.designsystem.haptic

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/**
 * Haptic patterns used across the app. View-based calls follow the system touch-feedback setting.
 */
object HapticUtils {
    /** Button press: a virtual-key click, or a light Compose haptic when the view gives none. */
    fun performClick(view: View, haptic: HapticFeedback) {
        if (!view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)) {
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
    }

    /** Light tick for toggles and press-down. */
    fun performTick(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }

    fun success(haptic: HapticFeedback) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    fun warning(haptic: HapticFeedback) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    /** Tab change: a tick from the view, or a light Compose haptic when the view gives none. */
    fun tabSelect(view: View, haptic: HapticFeedback) {
        if (!view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)) {
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
    }
}
