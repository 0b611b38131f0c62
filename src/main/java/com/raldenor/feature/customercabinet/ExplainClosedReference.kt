/*
 * Wraps ReadOnlyOrdersViewModel.explainClosed as a zero-argument function value that calls
 * explainClosed on the view model given at construction.
 */
package com.raldenor.feature.customercabinet

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ExplainClosedReference(
    viewModel: ReadOnlyOrdersViewModel
) : FunctionReferenceImpl(0, viewModel, ReadOnlyOrdersViewModel::class.java, "explainClosed", "explainClosed()V", 0), Function0<Unit> {

    override fun invoke() {
        (this.receiver as ReadOnlyOrdersViewModel).explainClosed()
    }
}
