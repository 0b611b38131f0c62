/*
 * Renders the transaction part of a top-up dialog inside the caller's column. The hash from
 * TopupFlowState is always shown in the palette's accent color. A green link row appears only when
 * the state carries a non-blank explorer URL. Tapping the row passes that URL to the supplied
 * UriHandler, so this composable holds no state of its own and opens nothing directly.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Success row: monospace tx hash ([PNFonts.mono], [PNRedesignTypography.hint])
 * and, when an explorer URL is present, a clickable "BscScan ↗" link that
 * opens it.
 */
@Composable
internal fun ColumnScope.TopupDialogTxContent(
    topup: TopupFlowState,
    palette: AdvertiserPalette,
    uriHandler: UriHandler,
) {
    // The nested Column stacks the hash and link left-aligned with the design system's extra-small
    // gap, whatever arrangement the caller's column uses.
    Column(
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = topup.txHash,
            color = palette.accent,
            fontFamily = PNFonts.mono,
            style = PNRedesignTypography.hint,
        )
        // isNotBlank rather than isNotEmpty also hides the link when the URL is only spaces, so
        // openUri is never called here with whitespace.
        if (topup.txExplorerUrl.isNotBlank()) {
            // The clickable modifier sits on the whole Row, so the icon, spacer and label form one
            // tap target.
            Row(
                modifier = Modifier
                    .clickable { uriHandler.openUri(topup.txExplorerUrl) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.OpenInNew,
                    contentDescription = "Billing",
                    modifier = Modifier.size(14.dp),
                    tint = palette.green,
                )
                // Fixed 4.dp gap keeps the 14.dp icon from touching the label.
                Spacer(Modifier.width(4.dp))
                Text(
                    text = "BscScan \u2197",
                    color = palette.green,
                    fontWeight = FontWeight.SemiBold,
                    style = PNRedesignTypography.hint,
                )
            }
        }
    }
}
