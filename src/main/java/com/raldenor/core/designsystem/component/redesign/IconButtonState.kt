package com.raldenor.core.designsystem.component.redesign

/**
 * Same four states as ButtonState, but a separate type private to this file.
 */
private enum class IconButtonState {
    Default,
    Hover,
    Pressed,
    Disabled,
}
