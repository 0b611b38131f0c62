/*
 * Wraps a receiver as a one-argument function whose invoke passes each AdvertiserCabinetIntent to
 * that receiver's onIntent.
 */
package com.raldenor.feature.advertisercabinet

import kotlin.jvm.internal.FunctionReferenceImpl

internal class AdvertiserCabinetOnIntentFunction(
    receiver: Any?,
) : FunctionReferenceImpl(
        1,
        receiver,
        AdvertiserCabinetViewModel::class.java,
        "onIntent",
        "onIntent(Lcom/raldenor/feature/advertisercabinet/AdvertiserCabinetIntent;)V",
        0,
    ),
    Function1<AdvertiserCabinetIntent, Unit> {
    override fun invoke(intent: AdvertiserCabinetIntent) {
        (receiver as AdvertiserCabinetViewModel).onIntent(intent)
    }
}
