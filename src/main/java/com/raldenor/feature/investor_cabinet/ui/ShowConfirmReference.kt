/*
 * Exposes UpgradePositionViewModel.showConfirm on a given receiver as a no-argument callback.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.UpgradePositionViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ShowConfirmReference(receiver: Any) : FunctionReferenceImpl(0, receiver, UpgradePositionViewModel::class.java, "showConfirm", "showConfirm()V", 0), () -> Unit {
    /**
     * The receiver cast happens per call, not at construction.
     */
    override fun invoke() = (receiver as UpgradePositionViewModel).showConfirm()
}
