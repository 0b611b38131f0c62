package com.raldenor.feature.support

/**
 * ✅ Intent dispatcher — routes user actions to the ViewModel.
 */
internal class SupportIntentDispatcher(
    private val viewModel: SupportViewModel,
) : (SupportIntent) -> Unit {
    /**
     * As a plain function type, this can be passed around without exposing the ViewModel.
     */
    override fun invoke(intent: SupportIntent) {
        viewModel.onIntent(intent)
    }
}
