package com.raldenor.feature.settings.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.common.locale.AppLocale
import com.raldenor.core.common.locale.LocaleManager
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * App language picker: shows the chosen language (or the system one when none is chosen) and
 * opens the list of supported locales.
 */
@Composable
fun LanguageSelectorCard(
    selectedLocale: AppLocale?,
    onLocaleChange: (AppLocale) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    var expanded by remember { mutableStateOf(false) }
    PNRedesignBlock(modifier = Modifier.hapticClickable(onClick = { expanded = true })) {
        Box {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.settings_language),
                    style = PNRedesignTypography.infoNote,
                    color = colors.textPrimary,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = selectedLocale?.nativeName ?: stringResource(R.string.settings_language_system),
                    style = PNRedesignTypography.hint,
                    color = colors.primaryCyan,
                )
            }
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                LocaleManager.SUPPORTED_LOCALES.forEach { locale ->
                    DropdownMenuItem(
                        text = {
                            Text(
                                text = "${locale.nativeName} (${locale.code.uppercase()})",
                                style = PNRedesignTypography.infoNote,
                                color = colors.textPrimary,
                            )
                        },
                        onClick = {
                            expanded = false
                            onLocaleChange(locale)
                        },
                    )
                }
            }
        }
    }
}
