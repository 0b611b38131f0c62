package com.raldenor.feature.admin.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.domain.server.model.AdminNode
import com.raldenor.feature.admin.R

// Header of a node: its status icon, its device name and identifiers, and the status badge.
@Composable
private fun NodeHeader(node: AdminNode) {
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The circle uses the status color at 16% alpha, so it stays lighter than the
        // full-strength icon.
        Box(modifier = Modifier
            .size(72.dp)
            .clip(CircleShape)
            .background(getStatusColor(node.status).copy(alpha = 0.16f)), contentAlignment = Alignment.Center) {
            // The raw status string is the icon's content description, so accessibility services
            // read it as stored.
            val statusDescription = node.status
            val statusColor = getStatusColor(node.status)
            // Only the exact string "online" gets the Cloud icon; any other status, including a
            // different letter case, gets CloudOff.
            Icon(
                imageVector = if (node.status == "online") Icons.Default.Cloud else Icons.Default.CloudOff,
                statusDescription,
                modifier = Modifier.size(36.dp),
                tint = statusColor,
            )
        }
        // The weight takes the remaining row width, which keeps the status badge at the end.
        Column(
            modifier = Modifier.weight(1f).padding(start = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Falls back from device name to model to the localized unknown label; only null moves
            // to the next choice, so an empty name still shows as blank.
            Text(
                node.deviceName ?: node.deviceModel ?: stringResource(R.string.admin_node_unknown_device),
                style = PNRedesignTypography.blockName
            )
            Text(
                stringResource(R.string.admin_node_id, node.id),
                color = colors.textNote,
                style = PNRedesignTypography.hint
            )
            Text(
                stringResource(R.string.admin_node_user, node.userId),
                color = colors.textNote,
                style = PNRedesignTypography.hint
            )
        }
        StatusBadge(node.status)
    }
}
