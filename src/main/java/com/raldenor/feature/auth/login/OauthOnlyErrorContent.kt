/*
 * Shows the OAuth-only login error string as hint-styled text in the primary cyan color, with 8dp
 * of space below it.
 */
package com.raldenor.feature.auth.login

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Declared on AnimatedVisibilityScope, so callers have to place it inside AnimatedVisibility
 * content, which animates its appearance.
 */
@Composable
internal fun AnimatedVisibilityScope.OauthOnlyErrorContent(colors: PNRedesignColorScheme) {
    Text(
        text = stringResource(R.string.login_error_oauth_only),
        style = PNRedesignTypography.hint,
        color = colors.primaryCyan,
        modifier = Modifier.padding(bottom = 8.dp),
    )
}
