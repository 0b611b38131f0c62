/*
 * Adapts TopUpViewModel.proceedToClaim into a () -> Unit bound to a receiver given at
 * construction.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.TopUpViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ProceedToClaimReference(receiver: Any) : FunctionReferenceImpl(0, receiver, TopUpViewModel::class.java, "proceedToClaim", "proceedToClaim()V", 0), () -> Unit {
    /**
     * The receiver is cast on every call.
     */
    override fun invoke() = (receiver as TopUpViewModel).proceedToClaim()
}
