/*
 * Lists the eight visual styles a redesign button can take.
 */
package com.raldenor.core.designsystem.component.redesign

enum class PNRedesignButtonVariant {
    Primary3D,
    Secondary,
    Ghost,
    Danger,
    Warning,
    Success,
    Icon,
    Text,
}
