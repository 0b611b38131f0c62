/*
 * Collects allocation effects and shows each ShowSnackbar message in the given host. showSnackbar
 * suspends until the snackbar is dismissed, so later effects wait.
 */
package com.raldenor.feature.resourceallocation

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

private class SnackbarEffectCollector(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<ResourceAllocationEffect> {
    override suspend fun emit(value: ResourceAllocationEffect) {
        when (value) {
            is ResourceAllocationEffect.ShowSnackbar ->
                snackbarHostState.showSnackbar(value.message)
        }
    }
}
