package com.raldenor.feature.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.network.retrofit.ApiEndpointResolver

// Opens the backend health endpoint; a failure to open the URL is ignored.
private fun openApiHealth(
    column: ColumnScope,
    uriHandler: UriHandler,
) {
    // Any exception from openUri is swallowed, so a device with no app able to open the link
    // leaves the screen running and shows nothing.
    runCatching {
        // The base URL is read on each call, so the link follows whichever endpoint the resolver
        // currently holds.
        uriHandler.openUri(
            ApiEndpointResolver.currentBaseUrl +
                "/api/health",
        )
    }
}

@Composable
private fun OpsQueueCard(
    title: String,
    subtitle: String,
    highlight: String?,
    onOpen: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    // The whole card is the tap target, and it spans the full width.
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onOpen() },
    ) {
        Column(
            modifier = Modifier.padding(PNRedesignSpacing.inputPaddingVertical),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = title,
                    color = colors.textPrimary,
                    style = PNRedesignTypography.blockName,
                )
                Icon(Icons.Default.CheckCircle, contentDescription = "Done", tint = colors.primaryCyan)
            }
            Text(
                text = subtitle,
                color = colors.textNote,
                style = PNRedesignTypography.hint,
            )
            // With no highlight the third line is left out entirely, and spacedBy adds no trailing
            // 6dp gap.
            if (highlight != null) {
                Text(
                    text = highlight,
                    color = colors.error,
                    style = PNRedesignTypography.hint,
                )
            }
        }
    }
}
