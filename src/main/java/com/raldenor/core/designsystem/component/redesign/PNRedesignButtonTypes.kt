/*
 * Maps each button size to fixed metrics.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.ui.unit.dp

fun PNRedesignButtonSize.metrics(): PNRedesignButtonMetrics = when (this) {
    // The order is horizontal padding, vertical padding, default icon size, then the larger active
    // icon size.
    PNRedesignButtonSize.Sm -> PNRedesignButtonMetrics(16.dp, 10.dp, 20.dp, 24.dp)
    PNRedesignButtonSize.Md -> PNRedesignButtonMetrics(24.dp, 16.dp, 32.dp, 44.dp)
    PNRedesignButtonSize.Lg -> PNRedesignButtonMetrics(28.dp, 18.dp, 36.dp, 48.dp)
}
