/*
 * Names three button style variants that callers choose between.
 */
package com.raldenor.core.designsystem.component

enum class ButtonStyle {
    Primary,
    Gradient,
    Outlined,
}
