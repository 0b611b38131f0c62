/*
 * Renders the network settings section as a column of blocks: a header, a radio group for what
 * happens when Wi-Fi is lost, a notifications switch, a mobile-data limit slider, the trusted
 * network list, a row to add the current network, and a work schedule with hour sliders. It keeps
 * no lasting state of its own. Every value comes in as a parameter and every change goes out
 * through a callback, so the caller must pass the new value back before the screen shows it. The
 * sliders hold a local draft value, reset whenever the incoming value changes, and report only
 * when a drag ends. Which blocks appear depends on wifiLossBehavior, trustedSsids, currentSsid and
 * workScheduleEnabled.
 */
package com.raldenor.feature.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.data.datastore.WifiLossBehavior
import com.raldenor.core.designsystem.component.PNAnimatedIcon
import com.raldenor.core.designsystem.component.PNSwitch
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The schedule times are minutes after midnight, so the defaults 540 and 1320 are 09:00 and 22:00.
 * mobileDataLimitMb is in megabytes, and 0 is shown as unlimited. Only the parameters without
 * defaults have to be supplied by every caller.
 */
@Composable
fun NetworkSection(
    wifiLossBehavior: WifiLossBehavior,
    networkNotifications: Boolean,
    mobileDataLimitMb: Int,
    trustedSsids: Set<String>,
    workScheduleEnabled: Boolean = false,
    workScheduleStart: Int = 540,
    workScheduleEnd: Int = 1320,
    onWifiLossBehaviorChange: (WifiLossBehavior) -> Unit,
    onNetworkNotificationsChange: (Boolean) -> Unit,
    onMobileDataLimitChange: (Int) -> Unit,
    onRemoveTrustedSsid: (String) -> Unit,
    onWorkScheduleToggle: (Boolean) -> Unit = {},
    onWorkScheduleStartChange: (Int) -> Unit = {},
    onWorkScheduleEndChange: (Int) -> Unit = {},
    currentSsid: String? = null,
    onAddTrustedSsid: (String) -> Unit = {},
) {
    // Most blocks take their colors from this PNSemanticTheme palette. The header text below reads
    // LocalPNRedesignColors instead.
    val colors = PNSemanticTheme.colors

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The header icon is active for ASK and CONTINUE and inactive only for PAUSE.
        PNAnimatedIcon(Icons.Default.Wifi, contentDescription = "Network", isActive = wifiLossBehavior != WifiLossBehavior.PAUSE)
        Text(stringResource(R.string.settings_section_network), color = LocalPNRedesignColors.current.textPrimary, style = PNRedesignTypography.blockName)
    }
    Spacer(Modifier.height(12.dp))

    // Zeile 1: Verlust-Verhalten (eigener Block, volle Breite)
    PNRedesignBlock {
        Column(modifier = Modifier.padding(horizontal = PNRedesignSpacing.gapSmall, vertical = PNRedesignSpacing.gapXSmall)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                Icon(Icons.Default.WifiOff, contentDescription = "Network", modifier = Modifier.size(18.dp), tint = colors.textSecondary)
                Text(stringResource(R.string.settings_wifi_loss_behavior), color = colors.textPrimary, style = PNRedesignTypography.label)
            }
            Spacer(Modifier.height(8.dp))
            // There is one radio row per enum entry, in declaration order. Both when expressions
            // cover all three entries with no else branch, so a new WifiLossBehavior entry fails
            // to compile here until it has a name and a description.
            for (behavior in WifiLossBehavior.entries) {
                val name = when (behavior) {
                    WifiLossBehavior.PAUSE -> stringResource(R.string.settings_wifi_loss_pause_name)
                    WifiLossBehavior.ASK -> stringResource(R.string.settings_wifi_loss_ask_name)
                    WifiLossBehavior.CONTINUE -> stringResource(R.string.settings_wifi_loss_continue_name)
                }
                val desc = when (behavior) {
                    WifiLossBehavior.PAUSE -> stringResource(R.string.settings_wifi_loss_pause_desc)
                    WifiLossBehavior.ASK -> stringResource(R.string.settings_wifi_loss_ask_desc)
                    WifiLossBehavior.CONTINUE -> stringResource(R.string.settings_wifi_loss_continue_desc)
                }
                // The whole row and the radio button call onWifiLossBehaviorChange with the same
                // entry, so a tap on either one selects it. The checked mark moves only after the
                // caller passes the new wifiLossBehavior back in.
                Row(
                    modifier = Modifier.fillMaxWidth().hapticClickable { onWifiLossBehaviorChange(behavior) }.padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // The selection is compared against the parameter, so the one entry equal to
                    // wifiLossBehavior is checked.
                    RadioButton(
                        selected = wifiLossBehavior == behavior,
                        onClick = { onWifiLossBehaviorChange(behavior) },
                        colors = RadioButtonDefaults.colors(selectedColor = colors.accent, unselectedColor = colors.textMuted),
                    )
                    Spacer(Modifier.width(4.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(name, color = colors.textPrimary, style = PNRedesignTypography.label)
                        Text(desc, color = colors.textSecondary, style = PNRedesignTypography.hint)
                    }
                }
            }
        }
    }
    Spacer(Modifier.height(8.dp))

    // Zeile 2: Netzwerk-Benachrichtigungen
    PNRedesignBlock {
        PNSwitch(
            title = stringResource(R.string.settings_network_notifications),
            checked = networkNotifications,
            onCheckedChange = onNetworkNotificationsChange,
        )
    }

    // Zeile 3: Mobile Data Limit (nur bei CONTINUE)
    if (wifiLossBehavior == WifiLossBehavior.CONTINUE) {
        // This block exists only while CONTINUE is selected. Choosing PAUSE or ASK removes it, and
        // its slider draft goes with it.
        Spacer(Modifier.height(8.dp))
        PNRedesignBlock {
            Column(modifier = Modifier.padding(horizontal = PNRedesignSpacing.gapSmall, vertical = PNRedesignSpacing.gapXSmall)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                        Icon(Icons.Default.SignalCellularAlt, contentDescription = "Network", modifier = Modifier.padding(start = 4.dp), tint = colors.textSecondary)
                        Text(stringResource(R.string.settings_mobile_data_limit), color = colors.textPrimary, style = PNRedesignTypography.label)
                    }
                    // A limit of 0 shows the unlimited string. Any other value is printed as it is
                    // with an " MB" suffix, so 500 shows "500 MB".
                    Text(
                        if (mobileDataLimitMb == 0) stringResource(R.string.settings_mobile_data_limit_unlimited)
                        else "$mobileDataLimitMb MB",
                        color = colors.accent,
                        style = PNRedesignTypography.hint,
                    )
                }
                // The draft is keyed on mobileDataLimitMb, so a new limit from the caller replaces
                // it. While the user drags, only this draft changes and the caller is not called.
                var sliderValue by remember(mobileDataLimitMb) { mutableFloatStateOf(mobileDataLimitMb.toFloat()) }
                // 0..2000 with 39 steps gives 41 snap positions 50 MB apart (2000 / 40 = 50), e.g.
                // 0, 50, 100 … 2000. Snapped values can land a fraction off the step, so
                // roundToInt() passes on the step itself.
                Slider(
                    value = sliderValue,
                    onValueChange = { sliderValue = it },
                    valueRange = 0f..2000f,
                    steps = 39,
                    modifier = Modifier.fillMaxWidth(),
                    onValueChangeFinished = { onMobileDataLimitChange(sliderValue.roundToInt()) },
                )
                // This hint is always shown under the slider while the block is visible.
                Text(
                    stringResource(R.string.settings_mobile_data_limit_hint),
                    color = colors.textMuted,
                    style = PNRedesignTypography.hint,
                )
            }
        }
    }

    // Zeile 4: Vertrauenswürdige Netze (nur anzeigen wenn vorhanden)
    if (trustedSsids.isNotEmpty()) {
        // An empty set skips this whole block. The add-current-network row below can still appear.
        Spacer(Modifier.height(8.dp))
        PNRedesignBlock {
            Column(modifier = Modifier.padding(horizontal = PNRedesignSpacing.gapSmall)) {
                Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                    Icon(Icons.Default.Wifi, contentDescription = "Network", tint = colors.textSecondary)
                    Text(
                        stringResource(R.string.settings_trusted_networks),
                        color = colors.textPrimary,
                        style = PNRedesignTypography.label,
                    )
                }
                Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
                // Rows follow the set's own iteration order. Each row's removal icon passes its
                // exact ssid to onRemoveTrustedSsid.
                for (ssid in trustedSsids) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            ssid,
                            color = colors.textSecondary,
                            style = PNRedesignTypography.infoNote,
                        )
                        // A tap removes the network at once, with no confirmation step. The row
                        // disappears only when the caller passes a set without that ssid.
                        Icon(
                            Icons.Default.WifiOff,
                            contentDescription = stringResource(R.string.settings_remove_trusted_network),
                            modifier = Modifier.hapticClickable { onRemoveTrustedSsid(ssid) },
                            tint = colors.error.copy(alpha = 0.7f),
                        )
                    }
                }
                Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
            }
        }
    }

    // Zeile 4b: Aktuelles WLAN als vertrauenswürdig hinzufügen
    val canAddCurrentSsid = currentSsid != null && !trustedSsids.contains(currentSsid)
    // canAddCurrentSsid already implies a non-null currentSsid. The repeated null check lets
    // currentSsid be used as a String in the click lambda and the Text. Matching uses String
    // equality, so case and spacing must agree exactly. For example, with currentSsid "Home" and
    // trustedSsids {"Home"} the row is hidden, but with {"home"} it is shown.
    if (canAddCurrentSsid && currentSsid != null) {
        Spacer(Modifier.height(8.dp))
        PNRedesignBlock {
            // The whole row calls onAddTrustedSsid. Once the caller's set contains the ssid, this
            // row hides and the ssid appears in the trusted list above.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .hapticClickable { onAddTrustedSsid(currentSsid) }
                    .padding(horizontal = PNRedesignSpacing.gapSmall, vertical = PNRedesignSpacing.gapXSmall),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            ) {
                Icon(Icons.Default.Add, contentDescription = "Network", tint = PNSemanticTheme.colors.accent)
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        stringResource(R.string.settings_add_trusted_network),
                        color = PNSemanticTheme.colors.accent,
                        style = PNRedesignTypography.label,
                    )
                    Text(
                        currentSsid,
                        color = PNSemanticTheme.colors.textSecondary,
                        style = PNRedesignTypography.hint,
                    )
                }
            }
        }
    }

    // Zeile 5: Zeitplan (Work Schedule)
    Spacer(Modifier.height(8.dp))
    // The schedule block is always shown. Only the start and end controls below the switch depend
    // on workScheduleEnabled.
    PNRedesignBlock {
        PNSwitch(
            title = stringResource(R.string.settings_schedule_label),
            checked = workScheduleEnabled,
            onCheckedChange = onWorkScheduleToggle,
        )
        if (workScheduleEnabled) {
            Column(
                modifier = Modifier.padding(start = PNRedesignSpacing.gapSmall, end = PNRedesignSpacing.gapSmall, bottom = PNRedesignSpacing.gapXSmall),
            ) {
                Spacer(Modifier.height(4.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(stringResource(R.string.settings_schedule_start), color = colors.textPrimary, style = PNRedesignTypography.label)
                    // Minutes are split into hours and minutes with zero padding, for example 540
                    // gives 09:00 and 615 gives 10:15. Locale.US keeps the digits in ASCII
                    // whatever the device locale is.
                    Text(
                        String.format(Locale.US, "%02d:%02d", workScheduleStart / 60, workScheduleStart % 60),
                        color = colors.accent,
                        style = PNRedesignTypography.label,
                    )
                }
                // The slider works in whole hours. Its draft is workScheduleStart / 60 with
                // integer division, so 615 becomes 10 and its 15 minutes are dropped. On release,
                // roundToInt() times 60 sends minutes back, so 10 becomes 600. Any release
                // therefore stores a whole hour. The range 0..23 with 22 steps gives 24 positions
                // one hour apart.
                var startSlider by remember(workScheduleStart) { mutableFloatStateOf((workScheduleStart / 60).toFloat()) }
                // The draft is keyed on workScheduleStart, so a value saved by the caller replaces
                // a drag that has not finished.
                Slider(
                    value = startSlider,
                    onValueChange = { startSlider = it },
                    valueRange = 0f..23f,
                    steps = 22,
                    modifier = Modifier.fillMaxWidth(),
                    onValueChangeFinished = { onWorkScheduleStartChange(startSlider.roundToInt() * 60) },
                )
                Spacer(Modifier.height(4.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(stringResource(R.string.settings_schedule_end), color = colors.textPrimary, style = PNRedesignTypography.label)
                    Text(
                        String.format(Locale.US, "%02d:%02d", workScheduleEnd / 60, workScheduleEnd % 60),
                        color = colors.accent,
                        style = PNRedesignTypography.label,
                    )
                }
                // The end time works the same way, so 1320 starts the draft at 22. With the top of
                // the range at 23, the latest end this slider can send is 1380, which is 23:00.
                // The start and end sliders report separately through their own callbacks.
                var endSlider by remember(workScheduleEnd) { mutableFloatStateOf((workScheduleEnd / 60).toFloat()) }
                Slider(
                    value = endSlider,
                    onValueChange = { endSlider = it },
                    valueRange = 0f..23f,
                    steps = 22,
                    modifier = Modifier.fillMaxWidth(),
                    onValueChangeFinished = { onWorkScheduleEndChange(endSlider.roundToInt() * 60) },
                )
                // The schedule hint is shown only while the schedule is enabled, under both
                // sliders.
                Text(
                    stringResource(R.string.settings_schedule_hint),
                    color = colors.textMuted,
                    style = PNRedesignTypography.hint,
                )
            }
        }
    }
}
