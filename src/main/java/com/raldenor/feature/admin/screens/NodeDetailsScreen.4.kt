package com.raldenor.feature.admin.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNRedesignTypography

// A small rounded label that shows a status in a tinted circle, first letter capitalized.
@Composable
private fun StatusBadge(status: String) {
    // Clip precedes background so the tint fills only the circle, and padding follows it so the
    // space is tinted. The fill is the text color at 16% alpha.
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(getStatusColor(status).copy(alpha = 0.16f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart,

    ) {
        // Only the first character changes, and an empty status gives empty text.
        Text(
            text = status.replaceFirstChar { it.uppercase() },
            color = getStatusColor(status),
            style = PNRedesignTypography.hint
        )
    }
}
