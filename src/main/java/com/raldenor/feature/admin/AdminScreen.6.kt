package com.raldenor.feature.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAddCheck
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

// More menu section of the admin screen: the heading, an empty-state message,
// and one clickable block per available tab.
@Composable
private fun MoreMenuSection(
    state: AdminState,
    onSelectTab: (AdminTab) -> Unit,
) {
    val colors = LocalPNRedesignColors.current

    // The 8dp spacing sits between the heading and each block, and between the blocks.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(id = R.string.admin_tools),
            color = colors.textNote,
            style = PNRedesignTypography.blockName,
        )

        // With no tabs, only the message follows the heading, which is always shown.
        if (state.availableMoreTabs.isEmpty()) {
            Text(
                text = stringResource(id = R.string.admin_no_tools),
                color = colors.textNote,
            )
        } else {
            // Blocks follow the list's order, and each click lambda captures its own tab, so a tap
            // always selects the tab shown in that block; a tab listed twice gets two blocks.
            state.availableMoreTabs.forEach { tab ->
                PNRedesignBlock(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clickable { onSelectTab(tab) },
                ) {
                    // SpaceBetween pins the trailing icon to the far edge however long the label
                    // is, while the inner Row keeps the tab icon and label together at the start.
                    Row(
                        modifier = Modifier.padding(PNRedesignSpacing.inputPaddingVertical),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            Icon(
                                imageVector = tab.icon(),
                                contentDescription = "Tab",
                                tint = colors.primaryCyan,
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            Text(
                                text = tab.label(),
                                style = PNRedesignTypography.infoNote,
                            )
                        }
                        // The AutoMirrored icon flips in right-to-left layouts, so it stays on the
                        // trailing side.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.PlaylistAddCheck,
                            contentDescription = "Task list",
                            tint = colors.textNote,
                        )
                    }
                }
            }
        }
    }
}
