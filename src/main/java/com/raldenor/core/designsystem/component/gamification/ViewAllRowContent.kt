/*
 * Draws a cyan "View All" label followed by a small forward arrow, meant to sit inside a Row. The
 * colour scheme is passed to the constructor. The content is a RowScope extension operator invoke,
 * so it can only be called where both an instance and a Row's scope are receivers.
 */
package com.raldenor.core.designsystem.component.gamification

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.theme.PNRedesignColorScheme

private class ViewAllRowContent(private val colors: PNRedesignColorScheme) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = "View All",
            style = MaterialTheme.typography.labelMedium,
            color = colors.primaryCyan
        )
        // Keeps a 4 dp gap between the label and the arrow.
        Spacer(modifier = Modifier.width(4.dp))
        // The auto-mirrored arrow points the other way in right-to-left layouts. The 16 dp size
        // keeps it small beside the label text.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = "View all",
            modifier = Modifier.size(16.dp),
            tint = colors.primaryCyan
        )
    }
}
