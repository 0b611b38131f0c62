package com.raldenor.feature.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.PlaylistAddCheck
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.theme.localPNRedesignColors

private fun adminScreenState(stateDelegate: State<AdminState>): AdminState = stateDelegate.value

internal fun setAdminScreenConfirmDialog(
    confirmDialog: MutableState<AdminEffect.ShowConfirmDialog?>,
    dialog: AdminEffect.ShowConfirmDialog?,
) {
    // Passing null clears the stored dialog.
    confirmDialog.value = dialog
}

private fun adminScreenConfirmDialog(
    confirmDialog: MutableState<AdminEffect.ShowConfirmDialog?>,
): AdminEffect.ShowConfirmDialog? = confirmDialog.value

@Composable
private fun screenTitle(state: AdminState): String {
    // Copied to a local so the null check above lets it smart-cast to non-null when calling
    // label().
    val moreTab = state.moreSelectedTab
    return when {
        // A selected More sub-tab titles the screen with its own label. With no sub-tab selected,
        // More falls through to the generic section title.
        state.currentSection == AdminSection.MORE && moreTab != null ->
            moreTab.label()
        else -> when (state.currentSection) {
            AdminSection.OPS -> stringResource(R.string.admin_section_ops)
            AdminSection.USERS -> stringResource(R.string.admin_tab_users)
            AdminSection.TASKS -> stringResource(R.string.admin_tab_tasks)
            AdminSection.ADS -> stringResource(R.string.admin_section_ads)
            AdminSection.MORE -> stringResource(R.string.admin_section_more)
        }
    }
}

@Composable
private fun AdminBottomNav(
    sections: List<AdminSection>,
    current: AdminSection,
    onSelect: (AdminSection) -> Unit,
) {
    val colors = localPNRedesignColors.current
    NavigationBar(
        containerColor = colors.blockFill,
        contentColor = colors.primaryCyan,
    ) {
        // Items appear in the order of sections, and only sections in that list get an item.
        sections.forEach { section ->
            val (label, icon) = when (section) {
                AdminSection.OPS -> stringResource(R.string.admin_section_ops) to Icons.AutoMirrored.Filled.PlaylistAddCheck
                AdminSection.USERS -> stringResource(R.string.admin_tab_users) to Icons.Default.People
                AdminSection.TASKS -> stringResource(R.string.admin_tab_tasks) to Icons.AutoMirrored.Filled.Assignment
                AdminSection.ADS -> stringResource(R.string.admin_section_ads) to Icons.Default.Campaign
                AdminSection.MORE -> stringResource(R.string.admin_section_more) to Icons.Default.MoreHoriz
            }
            val selected = current == section
            NavigationBarItem(
                selected = selected,
                onClick = remember(onSelect, section) { { onSelect(section) } },
                icon = {
                    Icon(
                        imageVector = icon,
                        contentDescription = label,
                        tint = if (current == section) colors.primaryCyan else colors.textDisabled,
                    )
                },
                label = {
                    Text(
                        text = label,
                        color = if (current == section) colors.primaryCyan else colors.textDisabled,
                    )
                },
            )
        }
    }
}
