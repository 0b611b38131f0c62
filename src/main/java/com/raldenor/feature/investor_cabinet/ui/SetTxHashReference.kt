/*
 * Binds TopUpViewModel.setTxHash to a receiver as a (String) -> Unit callback.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.TopUpViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetTxHashReference(receiver: Any) : FunctionReferenceImpl(1, receiver, TopUpViewModel::class.java, "setTxHash", "setTxHash(Ljava/lang/String;)V", 0), (String) -> Unit {
    /**
     * Forwards the string unchanged; the receiver is cast on each call.
     */
    override fun invoke(p0: String) = (receiver as TopUpViewModel).setTxHash(p0)
}
