package com.raldenor.core.designsystem.component.redesign

/**
 * Same four states as ButtonState, kept as its own file-private type.
 */
private enum class OutlinedButtonState {
    Default,
    Hover,
    Pressed,
    Disabled,
}
