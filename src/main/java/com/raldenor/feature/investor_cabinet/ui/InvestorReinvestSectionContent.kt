/*
 * Renders an editable form for auto-reinvest settings: an on/off toggle, three labelled sliders
 * and a save action. The caller owns the four mutable state holders, and the toggle and sliders
 * write into them directly, so edits persist across recomposition without any callback. Nothing
 * leaves this composable until the save button passes the current values to onSave. While the
 * toggle is off the sliders are disabled but keep their values, and while isLoading is true the
 * button is replaced by a spinner.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignSlider
import com.raldenor.core.designsystem.component.redesign.PNRedesignToggle
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * onSave receives the values in a fixed order: enabled flag, percent (10..100), threshold
 * (1.0..500.0) and years (1..7), each read from the state holders at click time.
 */
@Composable
internal fun AnimatedVisibilityScope.InvestorReinvestSectionContent(
    localEnabled: MutableState<Boolean>,
    localPercent: MutableIntState,
    localThreshold: MutableDoubleState,
    localYears: MutableIntState,
    isLoading: Boolean,
    onSave: (Boolean, Int, Double, Int) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = PNRedesignSpacing.blockPaddingSides)
            .padding(bottom = PNRedesignSpacing.gapSmall),
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Enable auto-reinvest",
                style = PNRedesignTypography.blockName,
                color = PNSemanticTheme.colors.textPrimary,
            )
            // Flipping the toggle only changes caller state; nothing is saved until the button is
            // pressed.
            PNRedesignToggle(
                checked = localEnabled.value,
                onCheckedChange = { localEnabled.value = it },
            )
        }

        // Each slider works on 0..1 and is mapped onto the setting's own range.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(
                    "Reinvest percent",
                    style = PNRedesignTypography.blockName,
                    color = PNSemanticTheme.colors.textSecondary,
                )
                Text(
                    "${localPercent.intValue}%",
                    style = PNRedesignTypography.blockName,
                    fontWeight = FontWeight.SemiBold,
                    color = PNSemanticTheme.colors.textPrimary,
                )
            }
            // Percent maps linearly from 10..100 to 0..1 and back, e.g. 55% gives (55 - 10) / 90 =
            // 0.5, and 0.5 gives toInt(45.0) + 10 = 55. Because toInt truncates, 0.999 gives 89 +
            // 10 = 99, so only a position of exactly 1.0 reaches 100. coerceIn holds the result
            // inside 10..100 even if the slider reports a value outside 0..1.
            PNRedesignSlider(
                value = (localPercent.intValue - 10f) / 90f,
                onValueChange = { localPercent.intValue = ((90 * it).toInt() + 10).coerceIn(10, 100) },
                enabled = localEnabled.value,
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("10%", style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textMuted)
                Text("100%", style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textMuted)
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(
                    "Min earnings to reinvest",
                    style = PNRedesignTypography.blockName,
                    color = PNSemanticTheme.colors.textSecondary,
                )
                // The label rounds to whole dollars while the stored value keeps its fraction,
                // e.g. 250.6 shows as $251 but onSave receives 250.6.
                Text(
                    "$${"%.0f".format(localThreshold.doubleValue)}",
                    style = PNRedesignTypography.blockName,
                    fontWeight = FontWeight.SemiBold,
                    color = PNSemanticTheme.colors.textPrimary,
                )
            }
            // Unlike the integer sliders, the threshold is not truncated, so any position yields a
            // fractional amount, e.g. 0.5 maps to 0.5 * 499 + 1 = 250.5; coerceIn keeps it within
            // 1.0..500.0.
            PNRedesignSlider(
                value = ((localThreshold.doubleValue - 1.0) / 499.0).toFloat(),
                onValueChange = { localThreshold.doubleValue = (it * 499.0 + 1.0).coerceIn(1.0, 500.0) },
                enabled = localEnabled.value,
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("$1", style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textMuted)
                Text("$500", style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textMuted)
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(
                    "Target duration",
                    style = PNRedesignTypography.blockName,
                    color = PNSemanticTheme.colors.textSecondary,
                )
                Text(
                    "${localYears.intValue} yr",
                    style = PNRedesignTypography.blockName,
                    fontWeight = FontWeight.SemiBold,
                    color = PNSemanticTheme.colors.textPrimary,
                )
            }
            // Years use six steps over 0..1, e.g. 0.5 gives toInt(3.0) + 1 = 4 and 0.99 gives
            // toInt(5.94) + 1 = 6, so 7 is reached only at exactly 1.0.
            PNRedesignSlider(
                value = (localYears.intValue - 1f) / 6f,
                onValueChange = { localYears.intValue = ((6 * it).toInt() + 1).coerceIn(1, 7) },
                enabled = localEnabled.value,
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("1 yr", style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textMuted)
                Text("7 yr", style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textMuted)
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        // While a save is in progress the spinner takes the button's place, so the save action
        // cannot be pressed again until isLoading turns false.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = PNSemanticTheme.colors.accent,
            )
        } else {
            // The lambda reads the state holders when clicked rather than when composed, so the
            // latest slider and toggle values are sent.
            PNRedesignButton(
                text = "Save settings",
                onClick = { onSave(localEnabled.value, localPercent.intValue, localThreshold.doubleValue, localYears.intValue) },
                modifier = Modifier.fillMaxWidth(),
                variant = PNRedesignButtonVariant.Primary3D,
            )
        }
    }
}
