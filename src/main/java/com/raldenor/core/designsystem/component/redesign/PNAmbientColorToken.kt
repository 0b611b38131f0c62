/*
 * Names the five palette slots that layers point to and colorFor resolves.
 */
package com.raldenor.core.designsystem.component.redesign

enum class PNAmbientColorToken {
    Base,
    Neutral,
    Cool,
    Calm,
    Warm,
}
