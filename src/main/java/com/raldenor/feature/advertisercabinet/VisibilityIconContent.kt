/*
 * Draws a fixed outlined visibility icon, 20 dp square, tinted with the palette's blue. The class
 * holds the palette so the instance can be called like a composable function.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class VisibilityIconContent(private val palette: AdvertiserPalette) {
    @Composable
    operator fun invoke() {
        // The colour is read from the stored palette on each call.
        Icon(
            imageVector = Icons.Outlined.Visibility,
            contentDescription = "Advertiser",
            modifier = Modifier.size(20.dp),
            tint = palette.blue
        )
    }
}
