package com.raldenor.core.designsystem.component.redesign

/**
 * Same four states as ButtonState, but a separate type for PNRedesignIconButton.
 */
internal enum class IconButtonState {
    Default,
    Hover,
    Pressed,
    Disabled,
}
