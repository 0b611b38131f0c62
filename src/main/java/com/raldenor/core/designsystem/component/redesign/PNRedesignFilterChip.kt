package com.raldenor.core.designsystem.component.redesign

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Selectable filter chip: PNRedesignChip in the Filter variant. */
@Composable
fun PNRedesignFilterChip(
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    PNRedesignChip(
        text = label,
        modifier = modifier,
        variant = PNRedesignChipVariant.Filter,
        selected = selected,
        enabled = enabled,
        onClick = onClick,
    )
}
