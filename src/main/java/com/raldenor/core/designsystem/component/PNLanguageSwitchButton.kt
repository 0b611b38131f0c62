/*
 * Shows the app's current language as an uppercase code in a rounded, bordered chip and runs
 * onClick when tapped. It never changes the language itself. The code is re-read from
 * AppCompatDelegate each time the function runs.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun PNLanguageSwitchButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = com.raldenor.core.designsystem.theme.LocalPNRedesignColors.current
    val currentLocales = androidx.appcompat.app.AppCompatDelegate.getApplicationLocales()
    // An empty list means no app-specific locale is set, so the default locale's language is
    // shown. Otherwise the first entry wins: a list starting with pt-BR yields "PT", and a null
    // first entry falls back to "EN".
    val currentTag = if (currentLocales.isEmpty) {
        java.util.Locale.getDefault().language.uppercase()
    } else {
        currentLocales[0]?.language?.uppercase() ?: "EN"
    }
    val languageLabel = currentTag

    Text(
        text = languageLabel,
        color = colors.primaryCyan,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .border(1.dp, colors.primaryCyan.copy(alpha = 0.5f), RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp),
    )
}
