/*
 * Draws the support part of the settings screen: a heading, a 12 dp gap, then one tappable block
 * whose only row leads to support. It keeps no state and just passes each tap to the callback the
 * caller supplies.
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
import com.raldenor.core.designsystem.component.redesign.PNRedesignDataRow
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography

@Composable
fun SupportSection(onNavigateToSupport: () -> Unit) {
    Text(
        text = stringResource(R.string.settings_section_support),
        color = LocalPNRedesignColors.current.textPrimary,
        style = PNRedesignTypography.blockName,
    )
    Spacer(Modifier.height(12.dp))
    // The whole block is made clickable through hapticClickable, so a tap anywhere on it, not only
    // on the row text, calls onNavigateToSupport.
    PNRedesignBlock(modifier = Modifier.hapticClickable { onNavigateToSupport() }) {
        PNRedesignDataRow(label = stringResource(R.string.settings_paynode_support))
    }
}
