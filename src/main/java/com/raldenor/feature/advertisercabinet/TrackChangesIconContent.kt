/*
 * Draws a fixed outlined target-tracking icon, 18 dp square, tinted with the palette's purple.
 * Calling the instance from composable code runs invoke, so it fills a composable slot.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.TrackChanges
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class TrackChangesIconContent(private val palette: AdvertiserPalette) {
    @Composable
    operator fun invoke() {
        // Screen readers get the "Advertiser" description, not a label for the target symbol.
        Icon(
            imageVector = Icons.Outlined.TrackChanges,
            contentDescription = "Advertiser",
            modifier = Modifier.size(18.dp),
            tint = palette.purple
        )
    }
}
