/*
 * Named alpha fractions between 0 and 1 for redesigned component states.
 */
package com.raldenor.core.designsystem.theme

object PNRedesignAlpha {
    const val Disabled = 0.5f
    const val Secondary = 0.7f
    const val Muted = 0.16f
    const val ContainerMuted = 0.9f
    const val Subtle = 0.12f
    const val Overlay = 0.3f
}
