/*
 * Holds a fixed set of argument values, including a Modifier, and exposes them as a function of a
 * Composer and an Int. When invoked, it forwards them to one target function.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class PNDrawerMenuKtExternalSyntheticLambda9(
    val badges: PNTopBarBadges,
    val onAction1: () -> Unit,
    val onAction2: () -> Unit,
    val onAction3: () -> Unit,
    val onAction4: () -> Unit,
    val onAction5: () -> Unit,
    val onAction6: () -> Unit,
    val onAction7: () -> Unit,
    val onAction8: () -> Unit,
    val themeMode: PNThemeMode,
    val onThemeModeChange: (PNThemeMode) -> Unit,
    val onAction9: () -> Unit,
    val onAction10: () -> Unit,
    val text: String,
    val flag: Boolean,
    val otherText: String,
    val modifier: Modifier,
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, composerChanged: Int) {
        // Arguments go out in declaration order, with modifier between otherText and changed,
        // followed by composer and composerChanged. Any change to the fields must be reflected
        // here in the same positions.
        return `drawerMenuContent$lambda$36$lambda$35`(
            badges, onAction1, onAction2, onAction3, onAction4, onAction5, onAction6, onAction7, onAction8,
            themeMode, onThemeModeChange, onAction9, onAction10, text, flag, otherText, modifier, changed,
            changed1, defaults, composer, composerChanged
        )
    }
}
