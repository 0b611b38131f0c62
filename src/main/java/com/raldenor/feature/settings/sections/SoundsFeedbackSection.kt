/*
 * Draws the sound and feedback settings section: a header row, then two blocks that each pair an
 * icon with a labelled switch, one for silent mode and one for haptic feedback. Both flags come
 * from the caller, and every toggle goes back out through the matching callback. Nothing is
 * remembered here, so a switch shows its new position only after the caller updates the flag and
 * recomposes. The pieces are emitted side by side with no wrapping container, so the caller's
 * parent layout decides how they stack.
 */
package com.raldenor.feature.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNAnimatedIcon
import com.raldenor.core.designsystem.component.PNSwitch
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography

@Composable
fun SoundsFeedbackSection(
    silentMode: Boolean,
    hapticEnabled: Boolean,
    onSilentModeChange: (Boolean) -> Unit,
    onHapticChange: (Boolean) -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The header icon combines both flags and is active when sound is silenced or haptics are
        // off: silentMode=false with hapticEnabled=true gives inactive, false with false gives
        // active, and silentMode=true is active whatever hapticEnabled is.
        PNAnimatedIcon(
            icon = Icons.AutoMirrored.Filled.VolumeOff,
            contentDescription = "Sound",
            isActive = silentMode || !hapticEnabled,
        )
        Text(
            text = stringResource(R.string.settings_section_feedback),
            style = PNRedesignTypography.blockName,
            color = LocalPNRedesignColors.current.textPrimary,
        )
    }

    // This 12dp gap separates the header from the first block, and the 8dp gap below separates the
    // two blocks; both only space things out vertically when the caller's parent stacks its
    // children vertically.
    Spacer(modifier = Modifier.height(12.dp))

    PNRedesignBlock(
        content = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Unlike the header icon, this one follows silentMode alone and passes primaryCyan
                // as the colour to use when active.
                PNAnimatedIcon(
                    icon = Icons.AutoMirrored.Filled.VolumeOff,
                    contentDescription = "Sound",
                    isActive = silentMode,
                    activeColor = LocalPNRedesignColors.current.primaryCyan,
                )
                Spacer(modifier = Modifier.width(8.dp))
                // With weight(1f) the column takes the row width left after the icon and the 8dp
                // spacer, so the switch's label and description fit into that remaining width.
                Column(modifier = Modifier.weight(1f)) {
                    // The callback is forwarded unchanged, and checked always mirrors the
                    // silentMode argument.
                    PNSwitch(
                        checked = silentMode,
                        onCheckedChange = onSilentModeChange,
                        label = stringResource(R.string.settings_silent_mode),
                        description = stringResource(R.string.settings_silent_mode_description),
                    )
                }
            }
        }
    )

    Spacer(modifier = Modifier.height(8.dp))

    PNRedesignBlock(
        content = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This block depends only on hapticEnabled, so both switches can be on at the same
                // time.
                PNAnimatedIcon(
                    icon = Icons.Default.Vibration,
                    contentDescription = "Sound",
                    isActive = hapticEnabled,
                    activeColor = LocalPNRedesignColors.current.primaryCyan,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Column(modifier = Modifier.weight(1f)) {
                    PNSwitch(
                        checked = hapticEnabled,
                        onCheckedChange = onHapticChange,
                        label = stringResource(R.string.settings_haptic_feedback),
                        description = stringResource(R.string.settings_haptic_description),
                    )
                }
            }
        }
    )
}
