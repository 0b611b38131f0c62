package com.raldenor.feature.admin.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.admin.R

// Draws a labelled resource usage line ("used / total unit") with a linear
// progress bar; an empty total shows no progress.
@Composable
private fun ResourceBar(label: String, used: Int, total: Int, unit: String) {
    val c = LocalPNRedesignColors.current
    Column {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text(label, style = PNRedesignTypography.infoNote, color = c.textNote)
            // The format string receives used, total and unit in that order, so its placeholders
            // must follow it.
            Text(stringResource(R.string.admin_node_resource_value, used, total, unit), style = PNRedesignTypography.hint.copy(fontFamily = PNFonts.mono), color = c.primaryCyan)
        }
        Spacer(Modifier.height(4.dp))
        // Progress is used divided by total, so 3 of 4 gives 0.75. A zero or negative total shows
        // an empty bar instead of dividing by zero. The CircleShape clip rounds both ends of the 6
        // dp bar.
        LinearProgressIndicator(
            progress = { if (total > 0) used.toFloat() / total else 0f },
            modifier = Modifier.fillMaxWidth().height(6.dp).clip(CircleShape),
            color = c.primaryCyan,
            trackColor = c.blockFill,
        )
    }
}
