/*
 * Draws a 20 dp filled close icon tinted with the palette's muted text color. Content takes no
 * arguments and, being composable, must be called from another composable.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class CloseIconContent(
    private val palette: AdvertiserPalette,
) {
    @Composable
    fun Content() {
        Icon(
            Icons.Default.Close,
            contentDescription = "Create campaign",
            tint = palette.textMuted,
            modifier = Modifier.size(20.dp),
        )
    }
}
