package com.raldenor.core.designsystem.component.redesign

/**
 * Visual state of a redesign text field.
 */
enum class TextFieldState {
    /**
     * Exactly one state applies at a time, so Error cannot be combined with Focused.
     */
    Default, Focused, Error, Disabled
}
