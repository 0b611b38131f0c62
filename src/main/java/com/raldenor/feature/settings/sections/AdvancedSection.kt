/*
 * Builds the advanced settings group, which has no visibility condition: a heading followed by two
 * tappable cards, one calling onNavigateToSchedule and one calling onNavigateToResourceAllocation.
 * Each card wraps a single icon row and has its own haptic click handler, so the two callbacks
 * never share a tap target.
 */
package com.raldenor.feature.settings.sections

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignAccent
import com.raldenor.core.designsystem.theme.PNRedesignTypography

@Composable
internal fun AdvancedSection(
    onNavigateToSchedule: () -> Unit,
    onNavigateToResourceAllocation: () -> Unit,
) {
    Text(
        text = stringResource(R.string.settings_section_advanced),
        style = PNRedesignTypography.blockName,
        color = LocalPNRedesignColors.current.textPrimary,
    )
    Spacer(Modifier.height(12.dp))
    // The click modifier is on the block, so the whole card is the tap target for the schedule
    // callback.
    PNRedesignBlock(
        modifier = Modifier.hapticClickable(onClick = { onNavigateToSchedule() }),
    ) {
        PNRedesignBlockRow(
            iconRes = R.drawable.ic_calendar,
            iconColor = PNRedesignAccent.IosBlue.base,
            iconBgColor = PNRedesignAccent.IosBlue.tinted,
            title = stringResource(R.string.settings_schedule),
            subtitle = stringResource(R.string.settings_schedule_desc),
        )
    }
    // This uses the same 12 dp gap as the one below the heading, so the spacing between the two
    // cards matches.
    Spacer(Modifier.height(12.dp))
    PNRedesignBlock(
        modifier = Modifier.hapticClickable(onClick = { onNavigateToResourceAllocation() }),
    ) {
        // This row follows the same pattern as the schedule card and differs only in its icon,
        // accent colour and string resources.
        PNRedesignBlockRow(
            iconRes = R.drawable.ic_memory,
            iconColor = PNRedesignAccent.IosGreen.base,
            iconBgColor = PNRedesignAccent.IosGreen.tinted,
            title = stringResource(R.string.settings_resource_allocation),
            subtitle = stringResource(R.string.settings_resource_allocation_desc),
        )
    }
}
