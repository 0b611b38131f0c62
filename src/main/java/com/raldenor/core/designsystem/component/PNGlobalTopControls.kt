/*
 * Renders a row with a language-switch button and a theme-toggle icon, reading everything from a
 * composition local so screens need not pass the callbacks down. A provider higher in the tree
 * must supply a state with enabled set; otherwise nothing is drawn.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Static local: a new state recomposes the whole provided subtree rather than only the readers,
 * and the default state leaves the controls hidden.
 */
val LocalPNGlobalTopControls = staticCompositionLocalOf { PNGlobalTopControlsState() }

@Composable
fun PNGlobalTopControlsActions(
    modifier: Modifier = Modifier,
    themeIconTint: Color = PNSemanticTheme.colors.textSecondary,
) {
    val controls = LocalPNGlobalTopControls.current
    if (!controls.enabled) return

    // SYSTEM counts as not dark, so it shows the same icon and label as LIGHT.
    val isDark = controls.themeMode == PNThemeMode.DARK
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PNLanguageSwitchButton(onClick = controls.onLanguageClick)
        IconButton(
            onClick = controls.onThemeClick,
            modifier = Modifier.size(36.dp),
        ) {
            // The icon shows the mode a tap switches to, while the description names the current
            // mode.
            Icon(
                imageVector = if (isDark) Icons.Outlined.LightMode else Icons.Outlined.DarkMode,
                contentDescription = stringResource(
                    R.string.cd_theme,
                    if (isDark) stringResource(R.string.settings_theme_dark) else stringResource(R.string.settings_theme_light),
                ),
                modifier = Modifier.size(20.dp),
                tint = themeIconTint,
            )
        }
    }
}
