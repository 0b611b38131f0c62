/*
 * Wraps the view model as a function value that passes each intent unchanged to onIntent.
 */
package com.raldenor.feature.resourceallocation

private class ResourceIntentForwarder(
    private val viewModel: ResourceAllocationViewModel,
) : (ResourceAllocationIntent) -> Unit {
    override fun invoke(intent: ResourceAllocationIntent) {
        viewModel.onIntent(intent)
    }
}
