/*
 * Wraps a view model so it can be passed wherever an intent callback is expected, forwarding each
 * intent to the view model's onIntent.
 */
package com.raldenor.feature.support.newticket

import com.raldenor.feature.support.NewTicketIntent

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to NewTicketViewModel.onIntent.
internal class NewTicketIntentHandler(
    viewModel: NewTicketViewModel,
) : FunctionReferenceImpl(
    1,
    viewModel,
    NewTicketViewModel::class.java,
    "onIntent",
    "onIntent(Lcom/raldenor/feature/support/NewTicketIntent;)V",
    0,
), (NewTicketIntent) -> Unit {
    /**
     * receiver holds the view model handed to the constructor and is cast back to call it.
     */
    override fun invoke(p1: NewTicketIntent) {
        (receiver as NewTicketViewModel).onIntent(p1)
    }
}
