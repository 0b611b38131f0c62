/*
 * Builds the trailing actions of the customer cabinet's top bar with Jetpack Compose.
 * CabinetTopBarActions places two icon buttons straight into the caller's row and then embeds
 * CabinetHeaderOverflowMenu, handing it three of its navigation callbacks. The menu keeps its own
 * open flag in remembered state: the trigger button sets it, and a dismissal or item click clears
 * it. All navigation is left to the lambdas the caller supplies.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.filled.Person
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors

// Overflow menu in the cabinet header: inbox, support and role switch entries.
// Each entry closes the menu before navigating.
@Composable
internal fun CabinetHeaderOverflowMenu(
    onNavigateToInbox: () -> Unit,
    onNavigateToSupport: () -> Unit,
    onNavigateToRoleSelection: () -> Unit,
) {
    // The remembered flag survives recomposition and starts false, so the menu is hidden on first
    // display; each menu instance keeps its own flag.
    var open by remember { mutableStateOf(false) }
    // Reads colours from the composition local, while CabinetTopBarActions receives them as a
    // parameter; only textNote is used, for the trigger icon.
    val colors = LocalPNRedesignColors.current

    // The Box gives DropdownMenu a parent next to the trigger, since the menu positions itself
    // relative to its parent layout.
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(onClick = { open = true }) {
            Icon(
                imageVector = Icons.Default.MoreVert,
                contentDescription = stringResource(R.string.cd_more_actions),
                tint = colors.textNote,
            )
        }
        // onDismissRequest fires on an outside tap or back press; resetting the flag there lets
        // the next trigger tap reopen the menu.
        DropdownMenu(
            expanded = open,
            onDismissRequest = { open = false },
        ) {
            // Leading icons pass a null description because the item text already labels them.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.label_inbox)) },
                onClick = { open = false; onNavigateToInbox() },
                leadingIcon = { Icon(Icons.Default.Notifications, contentDescription = null) },
            )
            DropdownMenuItem(
                text = { Text(stringResource(R.string.btn_getSupport)) },
                onClick = { open = false; onNavigateToSupport() },
                leadingIcon = { Icon(Icons.Default.HelpOutline, contentDescription = null) },
            )
            DropdownMenuItem(
                text = { Text(stringResource(R.string.btn_switchRole)) },
                onClick = { open = false; onNavigateToRoleSelection() },
                leadingIcon = { Icon(Icons.Default.SwapHoriz, contentDescription = null) },
            )
        }
    }
}

// Header actions: notification centre and profile icons, then the overflow menu.
@Composable
internal fun RowScope.CabinetTopBarActions(
    onNavigateToNotificationCenter: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToInbox: () -> Unit,
    onNavigateToSupport: () -> Unit,
    onNavigateToRoleSelection: () -> Unit,
    redesignColors: PNRedesignColorScheme,
) {
    IconButton(onClick = onNavigateToNotificationCenter) {
        Icon(Icons.Default.Notifications, contentDescription = stringResource(R.string.cd_notifications), tint = redesignColors.textNote)
    }
    IconButton(onClick = onNavigateToProfile) {
        Icon(Icons.Default.Person, contentDescription = stringResource(R.string.cd_profile), tint = redesignColors.textNote)
    }
    // The arguments are positional and all share the type () -> Unit, so reordering them would
    // route taps to the wrong screen without any compile error.
    CabinetHeaderOverflowMenu(onNavigateToInbox, onNavigateToSupport, onNavigateToRoleSelection)
}
