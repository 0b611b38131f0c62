/*
 * Declares sound playback by SoundType, with an on/off setting observed as a Flow.
 */
package com.raldenor.core.common.audio

import kotlinx.coroutines.flow.Flow

interface SoundManager {
    fun play(type: SoundType)
    fun setEnabled(enabled: Boolean)
    fun isEnabled(): Flow<Boolean>
}
