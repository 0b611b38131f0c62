package com.raldenor.feature.topup

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

// A labelled value with a copy button.
@Composable
private fun CopyValueRow(
    label: String,
    value: String,
    copyLabel: String,
    onCopy: () -> Unit,
    monospace: Boolean = false,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = PNRedesignSpacing.gapXSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the text all width left after the button, so long values wrap instead
        // of pushing the copy icon out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = label,
                color = PNSemanticTheme.colors.textSecondary,
                style = PNRedesignTypography.hint,
            )
            // A null font family keeps the one from the hint style.
            Text(
                text = value,
                fontFamily = if (monospace) FontFamily.Monospace else null,
                fontWeight = FontWeight.Medium,
                style = PNRedesignTypography.hint,
            )
        }
        // The icon is the button's only content, so copyLabel is its accessible name.
        IconButton(onClick = onCopy) {
            Icon(
                imageVector = Icons.Outlined.ContentCopy,
                contentDescription = copyLabel,
                tint = LocalPNRedesignColors.current.primaryCyan,
            )
        }
    }
}

// Formats an ISO offset timestamp in the local zone; returns the input unchanged if it can't be parsed.
private fun formatExpiry(raw: String): String =
    runCatching {
        // Parsing needs an explicit offset, so a string without one falls back to the raw text.
        // The instant is kept and shown in the device zone: an input at +00:00 reads two hours
        // later on a +02:00 device.
        OffsetDateTime.parse(raw)
            .atZoneSameInstant(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT))
    }.getOrDefault(raw)
