package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors

/**
 * Material3 Scaffold on the animated redesign background. The scaffold itself is transparent,
 * so the ambient background shows behind every slot; content gets the scaffold's inner padding.
 */
@Composable
fun PNRedesignScaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    snackbarHost: @Composable () -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    PNRedesignBackground(modifier = modifier) {
        Scaffold(
            topBar = topBar,
            bottomBar = bottomBar,
            snackbarHost = snackbarHost,
            floatingActionButton = floatingActionButton,
            containerColor = Color.Transparent,
            contentColor = LocalPNRedesignColors.current.textPrimary,
            content = content,
        )
    }
}
