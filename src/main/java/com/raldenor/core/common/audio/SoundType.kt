/*
 * Lists the sound cues that SoundManager.play accepts, one constant per cue.
 */
package com.raldenor.core.common.audio

enum class SoundType {
    CLICK,
    TOGGLE_ON,
    TOGGLE_OFF,
    SUCCESS,
    ERROR,
    NOTIFICATION
}
