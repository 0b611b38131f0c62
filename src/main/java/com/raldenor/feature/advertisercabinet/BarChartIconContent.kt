/*
 * Draws a fixed outlined bar chart icon, 18 dp square, tinted with the palette's cyan. Calling the
 * instance from composable code runs invoke, so it works as a composable slot.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class BarChartIconContent(private val palette: AdvertiserPalette) {
    @Composable
    operator fun invoke() {
        // The tint is read from the stored palette on each call.
        Icon(
            imageVector = Icons.Outlined.BarChart,
            contentDescription = "Advertiser",
            modifier = Modifier.size(18.dp),
            tint = palette.cyan
        )
    }
}
