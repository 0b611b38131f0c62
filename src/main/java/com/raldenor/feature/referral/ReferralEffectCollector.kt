/*
 * Turns each ReferralEffect from a flow into a one-shot UI action, such as a clipboard copy, a
 * share through ShareUtils, a toast or a navigation callback. It keeps only the Context and
 * callback it was built with and no state between effects, so an instance can be passed directly
 * to a flow's collect call.
 */
package com.raldenor.feature.referral

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import com.raldenor.feature.referral.utils.ShareUtils
import kotlinx.coroutines.flow.FlowCollector

class ReferralEffectCollector(
    private val context: Context,
    private val onNavigateToMarket: () -> Unit
) : FlowCollector<ReferralEffect> {

    /**
     * Collect on the main thread, because Toast.makeText needs a thread with a Looper and emit
     * runs in whatever context the flow is collected in.
     */
    override suspend fun emit(effect: ReferralEffect) {
        when (effect) {
            is ReferralEffect.CopyToClipboard -> {
                val clipboard =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // "Referral" is only the clip's label; effect.text is the content that gets
                // copied.
                val clip = ClipData.newPlainText("Referral", effect.text)
                // This replaces whatever was on the clipboard, and the confirmation toast below
                // runs only after the clip is set.
                clipboard.setPrimaryClip(clip)
                Toast
                    .makeText(
                        context,
                        context.getString(R.string.referral_copied),
                        Toast.LENGTH_SHORT
                    )
                    .show()
            }
            is ReferralEffect.ShareLink -> {
                // Platform, link and message are passed through unchanged, and ShareUtils decides
                // how the share is sent.
                ShareUtils.shareLink(context, effect.platform, effect.link, effect.message)
            }
            is ReferralEffect.ShowToast -> {
                // The resource id is resolved with this collector's context when the effect
                // arrives.
                Toast.makeText(context, context.getString(effect.messageResId), Toast.LENGTH_SHORT)
                    .show()
            }
            is ReferralEffect.WithdrawalSuccess -> {
                // Withdrawal success uses LENGTH_LONG, while the copy and challenge toasts are
                // short.
                Toast.makeText(
                    context,
                    context.getString(R.string.referral_withdrawal_success),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
            is ReferralEffect.BadgeUnlocked -> {
            }
            is ReferralEffect.ChallengeCompleted -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.referral_challenge_completed),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            is ReferralEffect.TriggerConfetti -> {
            }
            is ReferralEffect.HapticFeedback -> {
            }
            is ReferralEffect.ShowError -> {
                // ShowError carries ready-made text instead of a resource id, so no lookup is
                // done.
                Toast.makeText(context, effect.message, Toast.LENGTH_LONG).show()
            }
            is ReferralEffect.NavigateToMarket -> {
                // The caller decides the destination.
                onNavigateToMarket()
            }
        }
    }
}
