/*
 * Names five card style variants that callers choose between.
 */
package com.raldenor.core.designsystem.component

enum class CardStyle {
    Default,
    Gradient,
    Glow,
    BorderGradient,
    Glass,
}
