/*
 * Renders the two-factor authentication part of the settings screen: a header row with an animated
 * security icon and title, then a tappable block with a title and a status line. The status text
 * and its color both follow totpEnabled, and a tap anywhere on the block calls
 * onNavigateToTwoFactor. The composable holds no state of its own.
 */
package com.raldenor.feature.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNAnimatedIcon
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Emits the header row, spacer and block as siblings with no wrapping layout, so the caller's
 * container decides how they stack. Callers that omit totpEnabled get the not-configured status.
 */
@Composable
internal fun SecuritySection(onNavigateToTwoFactor: () -> Unit, totpEnabled: Boolean = false) {
    val ink = LocalPNRedesignColors.current.textPrimary
    val blockName = PNRedesignTypography.blockName

    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        PNAnimatedIcon(Icons.Default.Security, contentDescription = "Security", isActive = true)
        // The weight of 1f makes the title fill the width left after the icon and the 8dp gap.
        Text(
            stringResource(R.string.two_factor_header),
            style = blockName,
            color = ink,
            modifier = Modifier.weight(1f),
        )
    }
    Spacer(Modifier.height(12.dp))
    // The click modifier sits on the whole block, so the entire card is the tap target rather than
    // just the arrow.
    PNRedesignBlock(
        modifier = Modifier.hapticClickable(onClick = { onNavigateToTwoFactor() }),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted column takes the free width, which keeps the trailing arrow at its
            // natural size at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    stringResource(R.string.two_factor_title),
                    style = PNRedesignTypography.blockName,
                    color = PNSemanticTheme.colors.textPrimary,
                )
                Spacer(Modifier.height(4.dp))
                // If totpEnabled is true, the enabled string shows in the success color. Otherwise
                // the not-configured string shows in the secondary text color.
                Text(
                    stringResource(
                        if (totpEnabled) R.string.two_factor_status_enabled
                        else R.string.two_factor_status_not_configured,
                    ),
                    style = PNRedesignTypography.hint,
                    color = if (totpEnabled) PNSemanticTheme.colors.success
                    else PNSemanticTheme.colors.textSecondary,
                )
            }
            // The auto-mirrored arrow flips direction in right-to-left layouts.
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = "Security",
                tint = PNSemanticTheme.colors.textSecondary,
            )
        }
    }
}
