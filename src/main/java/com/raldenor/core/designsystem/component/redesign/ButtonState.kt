package com.raldenor.core.designsystem.component.redesign

/**
 * Private at top level, so only this file can use it.
 */
private enum class ButtonState {
    Default,
    Hover,
    Pressed,
    Disabled,
}
