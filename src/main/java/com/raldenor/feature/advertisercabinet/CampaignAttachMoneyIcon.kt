/*
 * Draws the outlined attach-money vector as an 18 dp icon, tinted with the orange colour from the
 * palette the caller passes in.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AttachMoney
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun CampaignAttachMoneyIcon(
    palette: AdvertiserPalette,
) {
    // The description is the fixed text "Campaign", so screen readers announce the same label
    // wherever this icon is placed.
    Icon(
        imageVector = Icons.Outlined.AttachMoney,
        contentDescription = "Campaign",
        modifier = Modifier.size(18.dp),
        tint = palette.orange,
    )
}
