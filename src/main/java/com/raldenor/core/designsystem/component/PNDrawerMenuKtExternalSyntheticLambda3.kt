/*
 * Holds a fixed set of argument values as fields and exposes them as a function of a Composer and
 * an Int. When invoked, it hands every stored value to one target function in a fixed order.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.runtime.Composer

class PNDrawerMenuKtExternalSyntheticLambda3(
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
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, composerChanged: Int) {
        // Passes every field in declaration order, then composer and composerChanged, to the
        // target and returns its Unit result. Adding, removing or reordering a constructor field
        // means changing this argument list to match.
        return `drawerMenuContent$lambda$34$lambda$33$lambda$32$lambda$31$lambda$30`(
            badges, onAction1, onAction2, onAction3, onAction4, onAction5, onAction6, onAction7, onAction8,
            themeMode, onThemeModeChange, onAction9, onAction10, text, flag, otherText, changed, changed1,
            defaults, composer, composerChanged
        )
    }
}
