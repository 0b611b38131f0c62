/*
 * Lays out the body of the provider card that is shown during an active session. From top to
 * bottom it shows a session timer, a tinted row with the connected peer count and the bytes
 * shared, and a faint divider. The function keeps no state of its own. Every value comes from its
 * parameters, except the divider colour.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.PNSemanticColors
import com.raldenor.core.designsystem.theme.PNSemanticTheme

// Content shown inside the provider card's AnimatedVisibility while a session is active.
@Composable
internal fun AnimatedVisibilityScope.ProviderControlCardSessionContent(
    sessionStartTime: Long,
    semantic: PNSemanticColors,
    connectedPeers: Int,
    sessionBytesShared: Long
) {
  // Top and Start arrangement stacks the children from the top-left in the order they are
  // declared. The column has no modifier, so it wraps its content.
  Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    // Gap between the content above the animated block and the timer.
    Spacer(modifier = Modifier.height(12.dp))

    // Session timer
    SessionTimer(sessionStartTime = sessionStartTime)

    // Same 12dp gap separates the timer from the stats row below it.
    Spacer(modifier = Modifier.height(12.dp))

    // Session stats
    Row(modifier = Modifier
        .fillMaxWidth()
        .clip(shape = RoundedCornerShape(12.dp))
        .background(color = semantic.success.copy(alpha = 0.08f))
        .padding(12.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment =
        Alignment.Top) {
      // Peer count is shown as a bare integer, so 3 becomes "3" with no pluralisation.
      SessionStat(icon = Icons.Default.People, value = connectedPeers.toString(),
          label = stringResource(R.string.provider_peers))
      // formatBytes turns the raw byte total into readable text before it reaches SessionStat.
      SessionStat(icon = Icons.Default.CloudUpload, value =
          formatBytes(bytes = sessionBytesShared), label =
          stringResource(R.string.provider_shared))
    }

    // A larger 16dp gap sets the divider further apart from the stats.
    Spacer(modifier = Modifier.height(16.dp))

    // Colour comes from PNSemanticTheme rather than the semantic parameter, at 20% alpha.
    HorizontalDivider(color =
        PNSemanticTheme.colors.borderDefault.copy(alpha = 0.2f))
  }
}
