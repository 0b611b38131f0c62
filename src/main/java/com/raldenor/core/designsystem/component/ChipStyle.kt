/*
 * Names three chip style variants that callers choose between.
 */
package com.raldenor.core.designsystem.component

enum class ChipStyle {
    Status,
    Selectable,
    Gradient,
}
