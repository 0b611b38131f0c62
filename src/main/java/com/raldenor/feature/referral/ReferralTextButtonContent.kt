/*
 * Draws the inside of the "How it works" button: a small info icon, a 4dp gap, then the label
 * text. Because it extends RowScope, it can only be called inside a Row-like scope, such as a
 * Material button's content lambda, which places the pieces side by side.
 */
package com.raldenor.feature.referral

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Content for the "How it works" text button.
 */
@Composable
internal fun androidx.compose.foundation.layout.RowScope.ReferralTextButtonContent() {
    // The icon and the label share the same secondary colour at 70% alpha, so they look dimmed
    // together.
    Icon(
        imageVector = Icons.Default.Info,
        contentDescription = "Referral",
        modifier = Modifier.size(14.dp),
        tint = PNSemanticTheme.colors.textSecondary.copy(alpha = 0.7f),
    )
    Spacer(Modifier.width(4.dp))
    Text(
        text = stringResource(R.string.referral_how_it_works),
        color = PNSemanticTheme.colors.textSecondary.copy(alpha = 0.7f),
        style = PNRedesignTypography.hint,
    )
}
