/*
 * Shows a settings block only for admins: a heading, a 12 dp gap, then one tappable card whose row
 * describes the admin panel and calls onNavigateToAdmin when tapped.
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
internal fun AdminSection(
    isAdmin: Boolean,
    onNavigateToAdmin: () -> Unit,
) {
    // Returning early emits nothing, so non-admins see neither the heading nor the spacer, and the
    // parent layout gets no empty gap.
    if (!isAdmin) return

    Text(
        text = stringResource(R.string.settings_section_admin),
        style = PNRedesignTypography.blockName,
        color = LocalPNRedesignColors.current.textPrimary,
    )
    Spacer(Modifier.height(12.dp))
    // The click modifier is on the block itself, so the whole card is the tap target for the admin
    // callback.
    PNRedesignBlock(
        modifier = Modifier.hapticClickable(onClick = { onNavigateToAdmin() }),
    ) {
        PNRedesignBlockRow(
            iconRes = R.drawable.ic_users,
            iconColor = PNRedesignAccent.PearGold.base,
            iconBgColor = PNRedesignAccent.PearGold.tinted,
            title = stringResource(R.string.settings_admin_panel),
            subtitle = stringResource(R.string.settings_admin_panel_desc),
        )
    }
}
