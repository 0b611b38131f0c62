/*
 * Draws a fixed trending-up icon, 20 dp square, tinted with the palette's green. The palette comes
 * in through the constructor, and calling the instance in a composition runs invoke.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.TrendingUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class TrendingUpIconContent(private val palette: AdvertiserPalette) {
    @Composable
    operator fun invoke() {
        // The auto-mirrored vector flips in right-to-left layouts, so the arrow follows the
        // reading direction.
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.TrendingUp,
            contentDescription = "Advertiser",
            modifier = Modifier.size(20.dp),
            tint = palette.green
        )
    }
}
