/*
 * Renders the body of a provider control card, where a session summary slides open while providing
 * and a bandwidth cap slider with its label is always shown below it. The caller owns the
 * bandwidth percentage: the slider only reports new values through the callback, so its position
 * changes once the caller passes the updated value back in.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNGradientSlider
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticColors
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * As an extension on AnimatedVisibilityScope, this can only be called where such a scope is the
 * receiver; the session fields are forwarded unchanged to ProviderControlCardSessionContent.
 */
@Composable
internal fun AnimatedVisibilityScope.ProviderControlCardContent(
    isProviding: Boolean,
    maxBandwidthPercent: Int,
    onBandwidthChange: (Int) -> Unit,
    sessionStartTime: Long,
    semantic: PNSemanticColors,
    connectedPeers: Int,
    sessionBytesShared: Long,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Expanding and shrinking vertically lets the spacer and slider below slide into place
        // instead of jumping when isProviding toggles.
        AnimatedVisibility(
            visible = isProviding,
            enter = expandVertically(),
            exit = shrinkVertically(),
        ) {
            ProviderControlCardSessionContent(
                sessionStartTime = sessionStartTime,
                semantic = semantic,
                connectedPeers = connectedPeers,
                sessionBytesShared = sessionBytesShared,
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // The percentage is the format argument of the string resource, so a value of 40 fills
        // that label's placeholder with 40.
        Text(
            text = stringResource(R.string.network_max_bandwidth, maxBandwidthPercent),
            color = PNSemanticTheme.colors.textPrimary,
            style = PNRedesignTypography.infoNote,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Slider floats are truncated by toInt, so a drag to 55.8 reports 55, and the range 10 to
        // 100 matches the fixed end labels below.
        PNGradientSlider(
            value = maxBandwidthPercent.toFloat(),
            onValueChange = { onBandwidthChange(it.toInt()) },
            modifier = Modifier.fillMaxWidth(),
            valueRange = 10f..100f,
        )
        // SpaceBetween pushes the two hint labels to the slider's left and right ends.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = "10%",
                color = PNSemanticTheme.colors.textSecondary,
                style = PNRedesignTypography.hint,
            )
            Text(
                text = "100%",
                color = PNSemanticTheme.colors.textSecondary,
                style = PNRedesignTypography.hint,
            )
        }
    }
}
