/*
 * Wraps the view model as a function that passes each intent to onIntent.
 */
package com.raldenor.feature.dashboard

internal class DashboardIntentForwarder17(
    private val viewModel: DashboardViewModel,
) : (DashboardIntent) -> Unit {
    override fun invoke(intent: DashboardIntent) { viewModel.onIntent(intent) }
}
