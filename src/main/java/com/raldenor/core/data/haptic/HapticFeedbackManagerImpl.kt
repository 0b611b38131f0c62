/*
 * Plays short vibrations for UI events, gated by a stored user preference. trigger() reads the
 * current setting on a main-thread scope, checks for a vibrator, then picks a predefined effect or
 * waveform on Android 10+ and a plain duration on older releases. setEnabled() and isEnabled() use
 * the same preference as the gate.
 */
package com.raldenor.core.data.haptic

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

import com.raldenor.core.common.haptic.HapticFeedbackManager
import com.raldenor.core.common.haptic.HapticType
import com.raldenor.core.data.datastore.UserPreferences

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@Singleton
class HapticFeedbackManagerImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userPreferences: UserPreferences,
) : HapticFeedbackManager {

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope for later ones; the scope
     * is never cancelled and lives as long as this singleton.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Resolved on first use: Android 12+ takes the default vibrator from VibratorManager, older
     * releases the deprecated vibrator service.
     */
    private val vibrator: Vibrator by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vm = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vm.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }

    override fun trigger(type: HapticType) {
        scope.launch {
            // first() takes the current value and stops collecting, so each trigger reads the
            // setting afresh.
            val enabled = userPreferences.hapticEnabled.first()
            if (!enabled) return@launch
            if (!vibrator.hasVibrator()) return@launch

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val effect = when (type) {
                    HapticType.LIGHT -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
                    HapticType.MEDIUM -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK)
                    HapticType.HEAVY -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK)
                    // Timings alternate off and on starting with off: 0 delay, 50 ms buzz, 30 ms
                    // gap, 50 ms buzz, 130 ms in all; repeat index -1 plays it once.
                    HapticType.SUCCESS -> VibrationEffect.createWaveform(longArrayOf(0, 50, 30, 50), -1)
                    HapticType.ERROR -> VibrationEffect.createWaveform(longArrayOf(0, 100, 50, 100), -1)
                    HapticType.SELECTION -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
                    HapticType.TOGGLE -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK)
                }
                vibrator.vibrate(effect)
            } else {
                @Suppress("DEPRECATION")
                val duration = when (type) {
                    HapticType.LIGHT -> 10L
                    HapticType.MEDIUM -> 20L
                    HapticType.HEAVY -> 40L
                    HapticType.SUCCESS -> 50L
                    HapticType.ERROR -> 100L
                    HapticType.SELECTION -> 10L
                    HapticType.TOGGLE -> 20L
                }
                vibrator.vibrate(duration)
            }
        }
    }

    override fun setEnabled(enabled: Boolean) {
        // The write completes later, so a trigger() right after may still read the old value.
        scope.launch {
            userPreferences.setHapticEnabled(enabled)
        }
    }

    override fun isEnabled(): Flow<Boolean> = userPreferences.hapticEnabled
}
