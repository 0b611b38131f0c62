package com.raldenor.core.designsystem.component.redesign

/**
 * Interaction state of PNRedesignButton.
 */
internal enum class ButtonState {
    Default,
    Hover,
    Pressed,
    Disabled,
}
