/*
 * Shows a row with a language picker and a light/dark theme toggle, and keeps no theme or locale
 * state of its own. The language button opens a dropdown of the supported locales, and picking one
 * reports it through onLocaleSelected. The toggle reports the opposite of the current themeMode
 * through onThemeModeSelect. The caller must pass the new themeMode back in for the icon to
 * change.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.locale.AppLocale
import com.raldenor.core.common.locale.LocaleManager
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

@Composable
fun PNAuthQuickControls(
    themeMode: PNThemeMode,
    onThemeModeSelect: (PNThemeMode) -> Unit,
    onLocaleSelected: (AppLocale) -> Unit,
    modifier: Modifier = Modifier
) {
    val semantic = PNSemanticTheme.colors
    // The menu's open flag lives only in this composition, so remember keeps it across
    // recompositions but not across configuration changes.
    var showLangMenu by remember { mutableStateOf(false) }
    // Only DARK counts as dark, so any other mode is treated as light and the toggle moves it to
    // DARK.
    val isDark = themeMode == PNThemeMode.DARK

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The Box lets the DropdownMenu anchor itself to the language button.
        Box {
            PNLanguageSwitchButton(onClick = { showLangMenu = true })
            DropdownMenu(
                expanded = showLangMenu,
                onDismissRequest = { showLangMenu = false }
            ) {
                // Each label joins the native name with the upper-cased code, so a code of "en"
                // shows as "(EN)". Selecting an item reports the locale first and then closes the
                // menu.
                LocaleManager.SUPPORTED_LOCALES.forEach { locale ->
                    DropdownMenuItem(
                        text = {
                            Text(
                                text = "${locale.nativeName} (${locale.code.uppercase()})",
                                color = semantic.textPrimary,
                                style = PNRedesignTypography.infoNote
                            )
                        },
                        onClick = {
                            onLocaleSelected(locale)
                            showLangMenu = false
                        }
                    )
                }
            }
        }

        IconButton(
            onClick = {
                onThemeModeSelect(if (isDark) PNThemeMode.LIGHT else PNThemeMode.DARK)
            },
            modifier = Modifier.size(36.dp)
        ) {
            // The icon and its description name the theme a tap switches to, not the current one:
            // dark mode shows the LightMode icon.
            Icon(
                imageVector = if (isDark) Icons.Outlined.LightMode else Icons.Outlined.DarkMode,
                contentDescription = if (isDark) "Светлая тема" else "Тёмная тема",
                modifier = Modifier.size(20.dp),
                tint = semantic.textSecondary
            )
        }
    }
}
