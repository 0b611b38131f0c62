/*
 * Names four loading indicator style variants that callers choose between.
 */
package com.raldenor.core.designsystem.component

enum class LoadingStyle {
    Simple,
    Orbital,
    PulseGlow,
    Gradient,
}
