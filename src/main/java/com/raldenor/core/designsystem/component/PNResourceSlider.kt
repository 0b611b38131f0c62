package com.raldenor.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import kotlin.math.roundToInt

/**
 * Integer resource limit slider between minValue and maxValue, with the device total and the
 * selected amount shown below it. valueUnit follows the edge values (e.g. " MB").
 */
@Composable
fun PNResourceSlider(
    label: String,
    value: Int,
    totalCapText: String,
    selectedValue: String,
    onValueChange: (Int) -> Unit,
    minValue: Int,
    maxValue: Int,
    valueUnit: String,
    totalLabel: String,
    selectedLabel: String,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPNRedesignColors.current
    Column(modifier = modifier.fillMaxWidth()) {
        Text(text = label, color = colors.textPrimary, style = PNRedesignTypography.hint)
        PNSlider(
            value = value.toFloat(),
            onValueChange = { onValueChange(it.roundToInt().coerceIn(minValue, maxValue)) },
            valueRange = minValue.toFloat()..maxValue.toFloat(),
            contentDescription = label,
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = "$minValue$valueUnit", color = colors.textNote, style = PNRedesignTypography.label)
            Text(text = "$maxValue$valueUnit", color = colors.textNote, style = PNRedesignTypography.label)
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = "$totalLabel $totalCapText", color = colors.textNote, style = PNRedesignTypography.label)
            Text(text = "$selectedLabel $selectedValue", color = colors.primaryCyan, style = PNRedesignTypography.label)
        }
    }
}
