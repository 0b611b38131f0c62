/*
 * Exposes UpgradePositionViewModel.confirmUpgrade on a given receiver as a plain () -> Unit
 * callback.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.UpgradePositionViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ConfirmUpgradeReference(receiver: Any) : FunctionReferenceImpl(0, receiver, UpgradePositionViewModel::class.java, "confirmUpgrade", "confirmUpgrade()V", 0), () -> Unit {
    /**
     * The receiver is cast when invoked, not at construction.
     */
    override fun invoke() = (receiver as UpgradePositionViewModel).confirmUpgrade()
}
