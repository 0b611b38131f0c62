package com.raldenor.feature.customercabinet

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.domain.task.model.TaskType
import com.raldenor.domain.task.repository.TaskRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CabinetViewModel(
    private val taskRepository: TaskRepository
) : ViewModel() {

    private val _state = MutableStateFlow(CabinetState())
    /**
     * A buffered channel delivers each effect once to a single collector; send suspends only when
     * the buffer is full.
     */
    private val _effects = Channel<CabinetEffect>(Channel.BUFFERED)

    private fun submitCreateTask() {
        // Inputs are read before launching, so the request uses the form as it was at call time,
        // even if state changes before the coroutine runs.
        val payload = _state.value.createTaskPayload
        val type: TaskType = _state.value.createTaskType
        val priority = _state.value.createTaskPriority
        val payloadMap = mapOf("data" to payload)

        viewModelScope.launch {
            _state.update { it.copy(isCreatingTask = true) }
            val result = taskRepository.createTask(
                type = type,
                payload = payloadMap,
                priority = priority
            )
            result
                .onSuccess { task ->
                    _state.update { it.copy(isCreateTaskSheetVisible = false, isCreatingTask = false) }
                    loadTasks()
                    _effects.send(
                        CabinetEffect.ShowSuccess(R.string.cabinet_task_created)
                    )
                }
                .onFailure { error ->
                    _state.update { it.copy(isCreatingTask = false) }
                    // A null error message is passed as an empty string.
                    _effects.send(
                        CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf(error.message ?: ""))
                    )
                }
        }
    }

    private fun cancelTask(taskId: String) {
        viewModelScope.launch {
            val result = taskRepository.cancelTask(taskId)
            result
                .onSuccess { loadTasks() }
                .onFailure { error ->
                    _effects.send(
                        CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf(error.message ?: ""))
                    )
                }
        }
    }

    private fun refreshTaskStatus(taskId: String) {
        viewModelScope.launch {
            val result = taskRepository.getTaskStatus(taskId)
            result
                .onSuccess {
                    // The returned status is unused; the whole list reloads instead. Failures are
                    // only logged, with no effect shown.
                    loadTasks()
                }
                .onFailure { error ->
                    Log.w("CabinetViewModel", "Failed to refresh task status for $taskId", error)
                }
        }
    }

    private fun updateTransferTarget(target: String) {
        // Blank input leaves validity unset; otherwise the trimmed target needs at least 3 characters
        val isValid = if (target.isBlank()) null else target.trim().length >= 3
        // The untrimmed text is stored. For example, " ab " is kept as typed and marked invalid
        // because "ab" has 2 characters.
        _state.update {
            it.copy(
                createTransferTarget = target,
                createTransferTargetValid = isValid
            )
        }
    }

}
