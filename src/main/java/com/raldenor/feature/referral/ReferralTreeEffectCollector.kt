/*
 * Maps each ReferralTreeEffect to a UI action: opening chat for the effect's user id, a long or
 * short toast, or a long-press haptic pulse. Any other effect type reaches the else branch and is
 * dropped.
 */
package com.raldenor.feature.referral

import android.content.Context
import android.widget.Toast
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.raldenor.feature.referral.tree.ReferralTreeEffect
import kotlinx.coroutines.flow.FlowCollector

class ReferralTreeEffectCollector(
    private val onNavigateToChat: (String) -> Unit,
    private val context: Context,
    private val hapticFeedback: HapticFeedback
) : FlowCollector<ReferralTreeEffect> {

    override suspend fun emit(effect: ReferralTreeEffect) {
        when (effect) {
            is ReferralTreeEffect.NavigateToChat ->
                onNavigateToChat(effect.userId)
            is ReferralTreeEffect.ShowError ->
                Toast.makeText(context, effect.message, Toast.LENGTH_LONG).show()
            is ReferralTreeEffect.ShowToast ->
                Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
            is ReferralTreeEffect.HapticFeedback ->
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
            else -> {}
        }
    }
}
