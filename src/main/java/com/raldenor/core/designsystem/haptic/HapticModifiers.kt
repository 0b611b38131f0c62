package com.raldenor.core.designsystem.haptic

import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView

/** Whether UI haptics are on; MainActivity provides the user's setting. */
val LocalHapticEnabled = staticCompositionLocalOf { true }

/** The current view and Compose haptic handle, for HapticUtils calls. */
@Composable
fun rememberHapticFeedback(): Pair<View, HapticFeedback> =
    LocalView.current to LocalHapticFeedback.current

/**
 * clickable that gives a click haptic (when LocalHapticEnabled) before running onClick.
 */
fun Modifier.hapticClickable(
    enabled: Boolean = true,
    onClick: () -> Unit,
): Modifier = composed {
    val view = LocalView.current
    val haptic = LocalHapticFeedback.current
    val hapticEnabled = LocalHapticEnabled.current
    clickable(enabled = enabled) {
        if (hapticEnabled) HapticUtils.performClick(view, haptic)
        onClick()
    }
}
