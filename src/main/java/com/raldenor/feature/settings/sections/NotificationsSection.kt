/*
 * Draws the notification settings section without holding any state of its own. Every switch and
 * radio row reads its value from a parameter and reports changes through a callback, so the caller
 * must store the new value and recompose for the screen to change. The master notifications switch
 * and the auto-start switch always show. The messenger and referral blocks show only while
 * notifications are enabled. Referral switches report a string key plus the new value, and the
 * earning digest mode is reported as one of three string values.
 */
package com.raldenor.feature.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.PNAnimatedIcon
import com.raldenor.core.designsystem.component.PNSwitch
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.settings.ReferralNotifPrefs

/**
 * The messenger and referral parameters default to enabled values, default prefs and no-op
 * callbacks, so a caller that passes only the first four arguments still sees those blocks when
 * notifications are on, but taps on them do nothing.
 */
@Composable
fun NotificationsSection(
    notificationsEnabled: Boolean,
    autoStartNode: Boolean,
    onNotificationsChange: (Boolean) -> Unit,
    onAutoStartChange: (Boolean) -> Unit,
    messengerNotificationsEnabled: Boolean = true,
    onMessengerNotificationsChange: (Boolean) -> Unit = {},
    referralNotifPrefs: ReferralNotifPrefs = ReferralNotifPrefs(),
    onReferralNotifChange: (String, Boolean) -> Unit = { _, _ -> },
    onEarningDigestModeChange: (String) -> Unit = {},
) {
    // The section header's icon animates with the master flag, and its title is kept to one line,
    // ending in an ellipsis when it is too long.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PNAnimatedIcon(Icons.Default.Notifications, "Notifications", isActive = notificationsEnabled)
        Text(
            text = stringResource(com.raldenor.core.common.R.string.settings_section_notifications),
            color = LocalPNRedesignColors.current.textPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = PNRedesignTypography.blockName,
        )
    }
    Spacer(Modifier.height(12.dp))
    // Each switch sits in its own block, with a 16dp gap between the two always-visible blocks.
    PNRedesignBlock {
        PNSwitch(label = stringResource(com.raldenor.core.common.R.string.settings_notifications), checked = notificationsEnabled, onCheckedChange = onNotificationsChange)
    }
    Spacer(Modifier.height(16.dp))
    PNRedesignBlock {
        PNSwitch(label = stringResource(com.raldenor.core.common.R.string.settings_auto_start), checked = autoStartNode, onCheckedChange = onAutoStartChange)
    }
    // Turning the master switch off removes the messenger block from the layout. The messenger
    // value stays with the caller and shows again when the block returns.
    if (notificationsEnabled) {
        Spacer(Modifier.height(16.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This icon follows the messenger flag rather than the master one. The title's weight
            // lets it fill the rest of the row's width.
            PNAnimatedIcon(Icons.Default.ChatBubbleOutline, "Notifications", isActive = messengerNotificationsEnabled)
            Text(
                text = stringResource(com.raldenor.core.common.R.string.settings_section_messenger_notifications),
                modifier = Modifier.weight(1f),
                color = LocalPNRedesignColors.current.textPrimary,
                style = PNRedesignTypography.blockName,
            )
        }
        Spacer(Modifier.height(12.dp))
        PNRedesignBlock {
            PNSwitch(
                label = stringResource(com.raldenor.core.common.R.string.settings_messenger_notifications),
                checked = messengerNotificationsEnabled,
                onCheckedChange = onMessengerNotificationsChange,
            )
        }
    }
    // This checks the same flag as the messenger block, so both blocks appear and disappear
    // together. This block is set off by a wider 24dp gap.
    if (notificationsEnabled) {
        Spacer(Modifier.height(24.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Unlike the other two headers, this icon is always active and does not depend on any
            // preference.
            PNAnimatedIcon(Icons.Default.Notifications, "Notifications", isActive = true)
            Text(
                text = stringResource(com.raldenor.core.common.R.string.settings_section_referral_notifications),
                color = LocalPNRedesignColors.current.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = PNRedesignTypography.blockName,
            )
        }
        Spacer(Modifier.height(12.dp))
        PNRedesignBlock {
            // Each referral switch passes a fixed key such as "new_referral", so the caller must
            // map these exact strings to the matching fields of the prefs.
            PNSwitch(label = stringResource(com.raldenor.core.common.R.string.settings_referral_notif_new_referral), checked = referralNotifPrefs.newReferral, onCheckedChange = { onReferralNotifChange("new_referral", it) })
            PNSwitch(label = stringResource(com.raldenor.core.common.R.string.settings_referral_notif_earning), checked = referralNotifPrefs.earning, onCheckedChange = { onReferralNotifChange("earning", it) })
            // The digest choices show only while earning alerts are on. Switching earning off
            // hides them but leaves earningDigestMode unchanged.
            if (referralNotifPrefs.earning) {
                Spacer(Modifier.height(4.dp))
                // Each pair holds the stored mode value and its localized label. The value is what
                // the callback receives and what the selection is compared against.
                val digestOptions = listOf(
                    "realtime" to stringResource(com.raldenor.core.common.R.string.settings_referral_notif_digest_realtime),
                    "hourly" to stringResource(com.raldenor.core.common.R.string.settings_referral_notif_digest_hourly),
                    "daily" to stringResource(com.raldenor.core.common.R.string.settings_referral_notif_digest_daily),
                )
                // selectableGroup marks these rows as a single radio group for accessibility
                // services.
                Column(modifier = Modifier.selectableGroup()) {
                    // Each whole row is tappable. A row is selected when the current mode equals
                    // its value, so "hourly" selects the second row. A mode that matches none of
                    // the three values leaves every row unselected.
                    digestOptions.forEach { (value, label) ->
                        Row(
                            modifier = Modifier
                                .selectable(
                                    selected = referralNotifPrefs.earningDigestMode == value,
                                    onClick = { onEarningDigestModeChange(value) },
                                    role = Role.RadioButton,
                                ),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // With onClick set to null, the radio button ignores taps and the
                            // row's selectable handles them. This gives one callback per tap over
                            // the full row area.
                            RadioButton(
                                selected = referralNotifPrefs.earningDigestMode == value,
                                onClick = null,
                            )
                            Text(
                                text = label,
                                style = PNRedesignTypography.hint,
                                color = LocalPNRedesignColors.current.textNote,
                            )
                        }
                    }
                }
                Spacer(Modifier.height(4.dp))
            }
            // The remaining switches follow the same pattern, each with its own fixed key.
            PNSwitch(label = stringResource(com.raldenor.core.common.R.string.settings_referral_notif_rank_up), checked = referralNotifPrefs.rankUp, onCheckedChange = { onReferralNotifChange("rank_up", it) })
            PNSwitch(label = stringResource(com.raldenor.core.common.R.string.settings_referral_notif_bid_outbid), checked = referralNotifPrefs.bidOutbid, onCheckedChange = { onReferralNotifChange("bid_outbid", it) })
            PNSwitch(label = stringResource(com.raldenor.core.common.R.string.settings_referral_notif_auction_result), checked = referralNotifPrefs.auctionResult, onCheckedChange = { onReferralNotifChange("auction_result", it) })
            PNSwitch(label = stringResource(com.raldenor.core.common.R.string.settings_referral_notif_withdrawal), checked = referralNotifPrefs.withdrawal, onCheckedChange = { onReferralNotifChange("withdrawal", it) })
            PNSwitch(label = stringResource(com.raldenor.core.common.R.string.settings_referral_notif_weekly_report), checked = referralNotifPrefs.weeklyReport, onCheckedChange = { onReferralNotifChange("weekly_report", it) })
        }
    }
}
