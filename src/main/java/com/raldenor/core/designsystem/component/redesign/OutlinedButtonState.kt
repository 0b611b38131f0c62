package com.raldenor.core.designsystem.component.redesign

/**
 * Same four states as ButtonState, kept as its own type for PNRedesignOutlinedButton.
 */
internal enum class OutlinedButtonState {
    Default,
    Hover,
    Pressed,
    Disabled,
}
