/*
 * Binds TopUpViewModel.confirmClaim to a receiver as a no-argument callback.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.TopUpViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ConfirmClaimReference(receiver: Any) : FunctionReferenceImpl(0, receiver, TopUpViewModel::class.java, "confirmClaim", "confirmClaim()V", 0), () -> Unit {
    /**
     * Casts on each call; a receiver that is not a TopUpViewModel throws ClassCastException.
     */
    override fun invoke() = (receiver as TopUpViewModel).confirmClaim()
}
