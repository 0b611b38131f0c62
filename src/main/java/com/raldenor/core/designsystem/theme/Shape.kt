package com.raldenor.core.designsystem.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes

/**
 * Material3 Shapes에 PNCornerRadius 매핑.
 */
val PNShapes = Shapes(
    extraSmall = RoundedCornerShape(PNCornerRadius.xSmall),
    small = RoundedCornerShape(PNCornerRadius.small),
    medium = RoundedCornerShape(PNCornerRadius.medium),
    large = RoundedCornerShape(PNCornerRadius.large),
    extraLarge = RoundedCornerShape(PNCornerRadius.xLarge),
)
