/*
 * Renders a collapsible auto-reinvest settings block. A clickable header row shows a status
 * summary and flips a local expanded flag. While expanded, an animated panel receives editable
 * state holders for the four settings, plus the loading flag and save callback. The header reads
 * the incoming parameters, so it keeps showing the caller's values until the caller passes new
 * ones.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

@Composable
fun InvestorReinvestSection(
    enabled: Boolean,
    reinvestPercent: Int,
    minThresholdUsd: Double,
    targetYears: Int,
    isLoading: Boolean,
    onSave: (enabled: Boolean, percent: Int, threshold: Double, years: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered without a key, so it starts collapsed and keeps its value when any parameter
    // changes.
    var expanded by remember { mutableStateOf(false) }

    // Editable copies, reset whenever the incoming value changes
    val localEnabled = remember(enabled) { mutableStateOf(enabled) }
    // Each copy has its own key, so a new percent from the caller resets only this holder and
    // leaves unsaved edits to the other fields intact.
    val localPercent = remember(reinvestPercent) { mutableIntStateOf(reinvestPercent) }
    val localThreshold = remember(minThresholdUsd) { mutableDoubleStateOf(minThresholdUsd) }
    val localYears = remember(targetYears) { mutableIntStateOf(targetYears) }

    PNRedesignBlock(modifier = modifier.fillMaxWidth()) {
        // The whole header row is the tap target; padding is applied after clickable, so the
        // padded area also responds to taps.
        Row(
            modifier = Modifier.fillMaxWidth()
                .clickable { expanded = !expanded }
                .padding(horizontal = PNRedesignSpacing.blockPaddingSides, vertical = PNRedesignSpacing.gapSmall),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text("Auto-Reinvest", style = PNRedesignTypography.sectionTitle, color = PNSemanticTheme.colors.textPrimary, fontWeight = FontWeight.SemiBold)
                // With enabled true and reinvestPercent 25 this reads "Active · 25% of earnings";
                // unsaved local edits do not appear here.
                Text(
                    if (enabled) "Active · $reinvestPercent% of earnings" else "Inactive",
                    style = PNRedesignTypography.hint,
                    color = if (enabled) PNSemanticTheme.colors.success else PNSemanticTheme.colors.textMuted,
                )
            }
            Icon(
                if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                contentDescription = if (expanded) "Collapse" else "Expand",
                tint = PNSemanticTheme.colors.textSecondary,
            )
        }

        // The holders are remembered above this block, so edits survive collapsing and
        // re-expanding the panel.
        AnimatedVisibility(visible = expanded, enter = expandVertically(), exit = shrinkVertically()) {
            // The MutableState objects themselves are passed, not their values, so the content can
            // write back into this function's state.
            InvestorReinvestSectionContent(localEnabled, localPercent, localThreshold, localYears, isLoading, onSave)
        }
    }
}
