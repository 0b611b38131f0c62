/*
 * Renders the node-mode settings section: a header row with an icon and title, a mode selector,
 * and, in personal-server mode, an API key card. The section keeps no state of its own; the caller
 * supplies the current mode, the key and the generation flag, and handles every callback.
 */
package com.raldenor.feature.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.designsystem.component.PNAnimatedIcon
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.settings.components.ApiKeyCard
import com.raldenor.feature.settings.components.NodeModeSelector

/**
 * Children are emitted straight into the caller's layout with no wrapping column, so the caller
 * must provide a vertical container for them to stack.
 */
@Composable
fun NodeModeSection(
    currentMode: NodeMode,
    apiKey: String?,
    isGenerating: Boolean,
    onModeChange: (NodeMode) -> Unit,
    onGenerateApiKey: () -> Unit,
    onCopyApiKey: () -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        PNAnimatedIcon(
            icon = Icons.Default.Memory,
            contentDescription = "Node mode",
            isActive = true,
        )
        Text(
            text = stringResource(R.string.settings_section_node_mode),
            style = PNRedesignTypography.blockName,
            color = LocalPNRedesignColors.current.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
    Spacer(modifier = Modifier.height(12.dp))
    // A selection only reaches onModeChange; the card below appears or disappears once the caller
    // recomposes with the new currentMode.
    NodeModeSelector(currentMode = currentMode, onModeSelected = onModeChange)

    // The API key card is only relevant when running as a personal server
    if (currentMode == NodeMode.PERSONAL_SERVER) {
        // This spacer sits inside the check so the gap exists only when the card is shown.
        Spacer(modifier = Modifier.height(12.dp))
        ApiKeyCard(
            apiKey = apiKey,
            isGenerating = isGenerating,
            onGenerateClick = onGenerateApiKey,
            onCopyClick = onCopyApiKey,
        )
    }
}
