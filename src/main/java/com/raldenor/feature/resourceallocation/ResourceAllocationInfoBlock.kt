/*
 * Renders a padded info panel: an icon, a title and a description from string resources. In VM
 * mode it adds a one-line summary of the device's RAM, storage and CPU cores. The summary reads
 * the state's corridor values, and both blocks read state.value during composition, so they follow
 * state changes.
 */
package com.raldenor.feature.resourceallocation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

private class ResourceAllocationInfoBlock(
    private val colors: PNRedesignColorScheme,
    private val state: State<ResourceAllocationState>,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(modifier = Modifier.padding(PNRedesignSpacing.gapSmall)) {
            // The content description is a fixed literal rather than a string resource, so
            // accessibility services read it untranslated.
            Icon(
                Icons.Default.Info,
                contentDescription = "Resources",
                tint = PNSemanticTheme.colors.textSecondary,
            )
            Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
            Text(
                stringResource(R.string.resource_info_title),
                style = PNRedesignTypography.infoNote,
                color = colors.textPrimary,
            )
            // Fixed 4 dp gap between title and description, not a spacing token.
            Spacer(Modifier.height(4.dp))
            Text(
                stringResource(R.string.resource_info_description),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary,
            )
            // Copied into a local so the null check below can smart-cast it; state.value is
            // re-read through a getter and cannot be smart-cast.
            val corridor = state.value.corridor
            // The summary appears only when VM mode is on and a corridor exists; otherwise the
            // panel ends after the description.
            if (state.value.hasVmMode && corridor != null) {
                Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
                // The arguments fill the resource's placeholders by position as RAM, storage,
                // cores, so the string's format specifiers must keep that order.
                Text(
                    text = stringResource(
                        R.string.resource_vm_device_summary,
                        corridor.totalDeviceRamMb,
                        corridor.totalDeviceStorageMb,
                        corridor.cpuCores,
                    ),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }
        }
    }
}
