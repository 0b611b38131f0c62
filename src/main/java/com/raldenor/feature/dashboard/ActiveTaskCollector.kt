/*
 * Mirrors each emitted task, or null when there is none, into the dashboard state's activeTask
 * field in one atomic update.
 */
package com.raldenor.feature.dashboard

import com.raldenor.domain.task.model.Task
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ActiveTaskCollector(
    private val viewModel: DashboardViewModel
) : FlowCollector<Task?> {
    override suspend fun emit(value: Task?) {
        viewModel._state.update { it.copy(activeTask = value) }
    }
}
