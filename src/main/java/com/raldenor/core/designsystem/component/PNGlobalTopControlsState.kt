/*
 * Holds what the top controls read: visibility, current theme and both click handlers.
 */
package com.raldenor.core.designsystem.component

data class PNGlobalTopControlsState(
    val enabled: Boolean = false,
    val themeMode: PNThemeMode = PNThemeMode.SYSTEM,
    val onThemeClick: () -> Unit = {},
    val onLanguageClick: () -> Unit = {},
)
