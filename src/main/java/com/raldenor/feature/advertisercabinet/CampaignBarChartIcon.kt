/*
 * Draws the outlined bar-chart vector as an 18 dp icon, tinted with the cyan colour from the
 * palette the caller passes in.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun CampaignBarChartIcon(
    palette: AdvertiserPalette,
) {
    // Uses the same "Campaign" description and size as the attach-money icon; only the vector and
    // the tint differ between the two.
    Icon(
        imageVector = Icons.Outlined.BarChart,
        contentDescription = "Campaign",
        modifier = Modifier.size(18.dp),
        tint = palette.cyan,
    )
}
