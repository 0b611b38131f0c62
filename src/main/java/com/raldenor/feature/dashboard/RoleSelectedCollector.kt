/*
 * Copies each emitted role-selection flag into the dashboard state's isRoleSelected field and
 * overwrites the previous value.
 */
package com.raldenor.feature.dashboard

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class RoleSelectedCollector(
    private val viewModel: DashboardViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel._state.update { it.copy(isRoleSelected = value) }
    }
}
