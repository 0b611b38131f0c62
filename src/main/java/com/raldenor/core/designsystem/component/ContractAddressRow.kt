/*
 * Renders a bordered card with a label, a shortened contract address, a button that copies the
 * full address to the clipboard and a button that opens the given explorer URL. The address is
 * shortened once per composition, but both click actions use the unaltered address and URL, so
 * what is copied or opened never depends on the display form. A warning line is added under the
 * row only when showAntiPhishing is true.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

@Composable
fun ContractAddressRow(
    address: String,
    explorerUrl: String,
    label: String = "Contract (BEP-20)",
    showAntiPhishing: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The theme colors, clipboard and URI handler are read from composition locals while
    // composing, and the click lambdas below capture these instances.
    val colors = LocalPNRedesignColors.current
    val clipboard = LocalClipboardManager.current
    val uriHandler = LocalUriHandler.current
    // Long addresses are shown as the first 6 and last 4 characters.
    val shortAddress = if (address.length > 12) {
        "${address.take(6)}...${address.takeLast(4)}"
    } else {
        // Addresses of 12 characters or fewer are shown whole. A 42-character address becomes 6 +
        // 3 + 4 = 13 characters.
        address
    }

    // The background and the border use the same rounded shape, so the 25%-alpha cyan outline
    // follows the filled corners.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.blockFill.copy(alpha = colors.blockFillAlpha), RoundedCornerShape(PNRedesignRadius.block))
            .border(1.dp, colors.primaryCyan.copy(alpha = 0.25f), RoundedCornerShape(PNRedesignRadius.block))
            .padding(horizontal = PNRedesignSpacing.gapSmall, vertical = PNRedesignSpacing.gapXSmall),
    ) {
        Text(
            text = label,
            color = colors.textNote,
            style = PNRedesignTypography.hint,
        )
        Spacer(modifier = Modifier.height(4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A weight of 1f gives the address all the width left after the two 36dp buttons,
            // which keeps the buttons at the right edge.
            Text(
                text = shortAddress,
                color = colors.textPrimary,
                fontFamily = PNFonts.mono,
                style = PNRedesignTypography.infoNote,
                modifier = Modifier.weight(1f),
            )
            // Copies the full address rather than shortAddress. The clipboard API takes an
            // AnnotatedString, so the address is wrapped in one.
            IconButton(
                onClick = { clipboard.setText(AnnotatedString(address)) },
                modifier = Modifier.size(36.dp),
            ) {
                Icon(
                    imageVector = Icons.Default.ContentCopy,
                    contentDescription = "Copy address",
                    tint = colors.primaryCyan,
                    modifier = Modifier.size(PNRedesignSpacing.iconSizeMd),
                )
            }
            IconButton(
                onClick = { uriHandler.openUri(explorerUrl) },
                modifier = Modifier.size(36.dp),
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.OpenInNew,
                    contentDescription = "View on BSCScan",
                    tint = colors.textNote,
                    modifier = Modifier.size(PNRedesignSpacing.iconSizeMd),
                )
            }
        }
        // The spacer sits inside the condition, so no extra 4dp gap appears when the warning is
        // hidden.
        if (showAntiPhishing) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "Verify only through official RaldeNor surfaces. Contract identity does not prove balances, withdrawals, or income.",
                color = colors.textNote,
                style = PNRedesignTypography.hint,
            )
        }
    }
}
