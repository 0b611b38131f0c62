/*
 * Renders the preferences part of the settings screen: a header row, a block of theme-mode chips
 * and a language selector card. It keeps no state of its own. The current theme mode and locale
 * come in as parameters, and taps are reported through the two callbacks, so a selection only
 * shows once the caller passes the new value back in.
 */
package com.raldenor.feature.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.common.locale.AppLocale
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.designsystem.component.PNAnimatedIcon
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.settings.components.LanguageSelectorCard

/**
 * The header row, spacers, block and card are emitted without an enclosing Column, so how they
 * stack depends on the parent layout the caller places this in.
 */
@Composable
fun PreferencesSection(
    themeMode: ThemeMode,
    selectedLocale: AppLocale?,
    onThemeModeChange: (ThemeMode) -> Unit,
    onLocaleChange: (AppLocale) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        PNAnimatedIcon(
            icon = Icons.Default.Settings,
            contentDescription = "Preferences",
            isActive = true
        )
        Text(
            text = stringResource(R.string.settings_section_preferences),
            style = PNRedesignTypography.blockName,
            color = LocalPNRedesignColors.current.textPrimary
        )
    }
    Spacer(Modifier.height(12.dp))

    PNRedesignBlock {
        Text(
            text = stringResource(R.string.settings_theme_mode),
            style = PNRedesignTypography.infoNote,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top
        ) {
            // One chip is drawn per ThemeMode entry, in declaration order, and only the chip equal
            // to themeMode is marked selected. Each chip has weight 1f, so the three chips split
            // the row width equally after the two 2.dp gaps.
            ThemeMode.entries.forEach { mode ->
                PNRedesignChip(
                    text = when (mode) {
                        ThemeMode.SYSTEM -> stringResource(R.string.settings_theme_system)
                        ThemeMode.LIGHT -> stringResource(R.string.settings_theme_light)
                        ThemeMode.DARK -> stringResource(R.string.settings_theme_dark)
                    },
                    selected = mode == themeMode,
                    onClick = { onThemeModeChange(mode) },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }

    Spacer(Modifier.height(8.dp))

    // A null selectedLocale is passed on unchanged, so the card decides how to show that case.
    LanguageSelectorCard(
        selectedLocale = selectedLocale,
        onLocaleChange = onLocaleChange
    )
}
