/*
 * Passes three assignment fields of the provider state to AssignmentsSection and turns the
 * section's retry callback into a RetryAssignments intent for the view model.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** Assignments section content; retries are sent to the view model. */
internal class AssignmentsContent(
    private val viewModel: NetworkProviderViewModel,
    private val state: State<NetworkProviderState>,
) {
    @Composable
    operator fun invoke() {
        // Reading state.value during composition makes this recompose whenever the provider state
        // changes.
        AssignmentsSection(
            assignments = state.value.assignments,
            isLoading = state.value.isAssignmentsLoading,
            error = state.value.assignmentsError,
            onRetry = { viewModel.onIntent(NetworkProviderIntent.RetryAssignments) },
        )
    }
}
