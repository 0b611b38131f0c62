/*
 * Draws a fixed outlined payments icon, 20 dp square, tinted with the palette's orange. The class
 * keeps the palette so callers can pass the instance anywhere a composable lambda is expected.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class PaymentsIconContent(private val palette: AdvertiserPalette) {
    @Composable
    operator fun invoke() {
        // The icon is 20 dp here, not 18 dp like the money icon.
        Icon(
            imageVector = Icons.Outlined.Payments,
            contentDescription = "Advertiser",
            modifier = Modifier.size(20.dp),
            tint = palette.orange
        )
    }
}
