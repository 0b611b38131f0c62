package com.raldenor.feature.support.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Send glyph of the chat input bar. Its tint comes from the enclosing IconButton's content colour.
 * The button already carries [sendDescription] in its semantics, so the icon itself stays
 * undescribed to avoid a double announcement.
 */
@Composable
internal fun ChatInputBarSendIcon(sendDescription: String) {
    Icon(
        imageVector = Icons.AutoMirrored.Rounded.Send,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
    )
}
