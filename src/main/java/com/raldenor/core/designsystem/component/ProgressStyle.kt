/*
 * Lists four progress styles: linear and circular, each with a gradient variant.
 */
package com.raldenor.core.designsystem.component

enum class ProgressStyle {
    Linear,
    LinearGradient,
    Circular,
    CircularGradient,
}
