package com.raldenor.core.designsystem.component

import androidx.compose.runtime.State

// Reads the current value of the pulse-scale animation state of the Etalon balance card.
private fun pulseScaleValue(pulseScale: State<Float>): Float = pulseScale.value
