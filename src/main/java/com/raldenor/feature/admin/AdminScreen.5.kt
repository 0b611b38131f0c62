package com.raldenor.feature.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCartCheckout
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

// A clickable block that shows a label with a cart icon on one line.
@Composable
private fun OpsQuickActionRow(label: String, onClick: () -> Unit) {
    val colors = LocalPNRedesignColors.current
    // Clickable sits on the block itself, so the whole full-width area takes taps, not just the
    // text or icon.
    PNRedesignBlock(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        // SpaceBetween keeps the label at the start and the icon at the far end.
        Row(
            modifier = Modifier.padding(PNRedesignSpacing.inputPaddingVertical),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(label, style = PNRedesignTypography.infoNote)
            // Screen readers announce "Orders" for this icon whatever the label says.
            Icon(Icons.Default.ShoppingCartCheckout, contentDescription = "Orders", tint = colors.primaryCyan)
        }
    }
}
