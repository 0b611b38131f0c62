/*
 * Renders the settings logout action as one full-width button that shows its loading state while
 * isLoading is true and passes taps to onLogoutClick.
 */
package com.raldenor.feature.settings.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton

@Composable
fun AccountSection(
    isLoading: Boolean,
    onLogoutClick: () -> Unit,
) {
    PNRedesignButton(
        text = stringResource(R.string.settings_logout),
        onClick = onLogoutClick,
        modifier = Modifier.fillMaxWidth(),
        loading = isLoading,
    )
}
