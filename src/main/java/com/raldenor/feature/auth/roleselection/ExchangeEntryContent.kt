package com.raldenor.feature.auth.roleselection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Text of the exchange entry plate on the role selection screen.
 */
@Composable
internal fun BoxScope.ExchangeEntryContent(
    labels: ExchangeEntryLabels,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.Center),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = labels.title,
            style = PNRedesignTypography.sectionTitle,
            color = PNSemanticTheme.colors.textPrimary,
            textAlign = TextAlign.Center,
        )
        Text(
            text = labels.simpleCta,
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.accent,
            textAlign = TextAlign.Center,
        )
    }
}
