/*
 * Callable wrapper handing every ReferralIntent directly to the held view model's onIntent.
 */
package com.raldenor.feature.referral

/* synthetic class */
internal class ReferralScreenIntent5(private val receiver: ReferralViewModel) : (ReferralIntent) -> Unit {
    override fun invoke(intent: ReferralIntent) = receiver.onIntent(intent)
}
