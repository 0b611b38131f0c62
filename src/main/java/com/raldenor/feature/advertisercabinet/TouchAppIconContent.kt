/*
 * Draws a fixed outlined touch icon, 20 dp square, tinted with the palette's accent colour.
 * Because invoke is a composable operator, an instance can be called directly inside a
 * composition.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.TouchApp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class TouchAppIconContent(private val palette: AdvertiserPalette) {
    @Composable
    operator fun invoke() {
        // The colour comes from the palette held since construction.
        Icon(
            imageVector = Icons.Outlined.TouchApp,
            contentDescription = "Advertiser",
            modifier = Modifier.size(20.dp),
            tint = palette.accent
        )
    }
}
