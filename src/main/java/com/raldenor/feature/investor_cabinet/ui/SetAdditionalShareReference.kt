/*
 * Binds UpgradePositionViewModel.setAdditionalShare to a receiver so it can be passed as a
 * (String) -> Unit callback.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.UpgradePositionViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetAdditionalShareReference(receiver: Any) : FunctionReferenceImpl(1, receiver, UpgradePositionViewModel::class.java, "setAdditionalShare", "setAdditionalShare(Ljava/lang/String;)V", 0), (String) -> Unit {
    /**
     * Forwards the string unchanged, with no parsing here.
     */
    override fun invoke(p0: String) = (receiver as UpgradePositionViewModel).setAdditionalShare(p0)
}
