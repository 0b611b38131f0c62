package com.raldenor.feature.investor_cabinet.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNEmptyStateBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

@Composable
fun EmptyState(message: String) {
    // Filling the available space and centring keeps the block in the middle however much room the
    // parent gives.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // Only the storefront icon and the message as title are passed.
        PNEmptyStateBlock(
            icon = Icons.Outlined.Storefront,
            title = message,
        )
    }
}

@Composable
fun ErrorState(error: String, onRetry: () -> Unit) {
    val semantic = PNSemanticTheme.colors
    // The horizontal screen inset is applied on all four sides, so long error text wraps inside
    // the usual screen margins.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(PNRedesignSpacing.screenPaddingHorizontal),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = error,
            style = PNRedesignTypography.hint,
            color = semantic.error,
        )
        Spacer(Modifier.height(16.dp))
        // The retry button is always shown; any reloading is left entirely to onRetry.
        PNRedesignButton(
            text = stringResource(R.string.common_retry),
            onClick = onRetry,
            size = PNRedesignButtonSize.Md,
        )
    }
}
