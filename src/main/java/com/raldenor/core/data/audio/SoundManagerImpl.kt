package com.raldenor.core.data.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.raldenor.core.common.audio.SoundManager
import com.raldenor.core.common.audio.SoundType
import com.raldenor.core.data.datastore.UserPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Sound Manager Implementation using Android SoundPool
 * 
 * Plays short sounds for UI interactions.
 * Respects user's silent mode preference.
 * 
 * Silent Mode Decision Logic:
 * - When silentMode = true: No sounds play
 * - When silentMode = false: All sounds play at full volume
 */
@Singleton
class SoundManagerImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userPreferences: UserPreferences
) : SoundManager {

    /**
     * SupervisorJob keeps one failed play or preference write from cancelling the scope, so later
     * sounds still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    private val soundIds = mutableMapOf<SoundType, Int>()
    /**
     * Becomes true once any single sound loads; if none is found, play returns early without
     * starting a coroutine.
     */
    private var soundsLoaded = false

    // Initialize sound pool lazily when first needed
    private val soundPoolLazy = lazy {
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        
        SoundPool.Builder()
            .setMaxStreams(4)
            .setAudioAttributes(attributes)
            .build()
    }

    /**
     * Loading here creates the sound pool when this singleton is constructed, not on first play.
     */
    init {
        loadSounds()
    }

    private fun getSoundPool(): SoundPool {
        return soundPoolLazy.value
    }

    private fun loadSounds() {
        // Sounds are looked up by name among the app's raw resources
        val soundResources = mapOf(
            SoundType.CLICK to "sound_click",
            SoundType.TOGGLE_ON to "sound_toggle_on",
            SoundType.TOGGLE_OFF to "sound_toggle_off",
            SoundType.SUCCESS to "sound_success",
            SoundType.ERROR to "sound_error",
            SoundType.NOTIFICATION to "sound_notification"
        )

        soundResources.forEach { (type, resourceName) ->
            try {
                // getIdentifier returns 0 when no raw resource has that name; such types stay out
                // of soundIds.
                val resId = context.resources.getIdentifier(resourceName, "raw", context.packageName)
                if (resId != 0) {
                    soundIds[type] = getSoundPool().load(context, resId, 1)
                    soundsLoaded = true
                }
            } catch (e: Exception) {
                // Resource could not be loaded, skip
            }
        }
    }

    override fun play(type: SoundType) {
        if (!soundsLoaded) return

        scope.launch {
            // Read on every call, so a change to silent mode applies to the next sound.
            val silentMode: Boolean = userPreferences.silentMode.first()
            if (silentMode) {
                // When user has enabled silent mode, do not play any sounds
                return@launch
            }

            // Types with no loaded sound are ignored. Arguments: full left and right volume,
            // priority 1, no loop, normal rate.
            soundIds[type]?.let { soundId ->
                getSoundPool().play(soundId, 1f, 1f, 1, 0, 1f)
            }
        }
    }

    /**
     * Stored inverted: enabled = true writes silentMode = false.
     */
    override fun setEnabled(enabled: Boolean) {
        scope.launch {
            userPreferences.setSilentMode(!enabled)
        }
    }

    override fun isEnabled(): Flow<Boolean> {
        return userPreferences.silentMode.map { it.not() }
    }
}
