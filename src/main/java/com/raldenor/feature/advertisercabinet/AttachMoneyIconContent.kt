/*
 * Draws a fixed outlined money icon, 18 dp square, tinted with the palette's orange. The palette
 * is held from construction, and the composable invoke lets an instance be called like a
 * composable function.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AttachMoney
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class AttachMoneyIconContent(private val palette: AdvertiserPalette) {
    @Composable
    operator fun invoke() {
        // Screen readers announce the "Advertiser" description, not the money symbol.
        Icon(
            imageVector = Icons.Outlined.AttachMoney,
            contentDescription = "Advertiser",
            modifier = Modifier.size(18.dp),
            tint = palette.orange
        )
    }
}
