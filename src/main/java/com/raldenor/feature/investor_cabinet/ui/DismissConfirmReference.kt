/*
 * Exposes UpgradePositionViewModel.dismissConfirm on a given receiver as a no-argument callback.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.UpgradePositionViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class DismissConfirmReference(receiver: Any) : FunctionReferenceImpl(0, receiver, UpgradePositionViewModel::class.java, "dismissConfirm", "dismissConfirm()V", 0), () -> Unit {
    /**
     * Construction accepts Any; the cast to UpgradePositionViewModel happens only when invoked.
     */
    override fun invoke() = (receiver as UpgradePositionViewModel).dismissConfirm()
}
