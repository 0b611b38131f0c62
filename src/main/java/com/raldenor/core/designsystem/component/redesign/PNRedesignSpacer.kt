package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** Square gap of the given size, so it spaces items in a Row or a Column alike. */
@Composable
fun PNRedesignSpacer(size: Dp) {
    Spacer(Modifier.size(size))
}
