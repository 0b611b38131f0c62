/*
 * Drives the admin task details screen from the task ID in the saved state. Intents come in
 * through onIntent and run in viewModelScope against AdminRepository. Outcomes land in two
 * outputs: the persistent state flow, and a channel of one-shot effects for messages and back
 * navigation. Loading replaces the whole task. Cancel and retry only patch the status of the task
 * already held in state.
 */
package com.raldenor.feature.admin.screens

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.repository.AdminRepository
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class TaskDetailsViewModel @Inject constructor(
    private val adminRepository: AdminRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * If the "taskId" argument is missing, it falls back to an empty string, which init treats as
     * invalid and never sends to the repository.
     */
    private val taskId: String = savedStateHandle.get<String>("taskId") ?: ""

    private val _state = MutableStateFlow(TaskDetailsState())
    val state: StateFlow<TaskDetailsState> = _state.asStateFlow()

    /**
     * The buffered channel queues effects sent before the screen starts collecting. receiveAsFlow
     * hands each effect to a single collector, so a message is consumed once rather than replayed
     * like state.
     */
    private val _effect = Channel<TaskDetailsEffect>(Channel.BUFFERED)
    val effect: Flow<TaskDetailsEffect> = _effect.receiveAsFlow()

    init {
        if (taskId.isEmpty()) {
            // isLoading defaults to true in TaskDetailsState, so it must be cleared here or the
            // screen would stay in its loading state.
            _state.update { it.copy(isLoading = false, error = "Invalid task ID") }
            viewModelScope.launch { _effect.send(TaskDetailsEffect.ShowError("Invalid task ID")) }
        } else {
            loadTaskDetails()
        }
    }

    fun onIntent(intent: TaskDetailsIntent) {
        when (intent) {
            is TaskDetailsIntent.Refresh -> loadTaskDetails()
            is TaskDetailsIntent.Cancel -> cancelTask()
            is TaskDetailsIntent.Retry -> retryTask()
            is TaskDetailsIntent.GoBack -> viewModelScope.launch { _effect.send(TaskDetailsEffect.NavigateBack) }
        }
    }

    private fun loadTaskDetails() {
        viewModelScope.launch {
            // Clearing error means a Refresh after a failure no longer carries the old message
            // while reloading.
            _state.update { it.copy(isLoading = true, error = null) }

            // A Loading result is ignored, so isLoading stays true until a Success or Error result
            // arrives.
            when (val result = adminRepository.getTaskById(taskId)) {
                is Result.Success -> _state.update { it.copy(isLoading = false, task = result.data) }
                is Result.Error -> {
                    // This fallback text is used when the error carries no message.
                    val msg = result.error.message ?: "Failed to load task"
                    _state.update { it.copy(isLoading = false, error = msg) }
                    _effect.send(TaskDetailsEffect.ShowError(msg))
                }
                is Result.Loading -> Unit
            }
        }
    }

    private fun cancelTask() {
        viewModelScope.launch {
            // Only isActionLoading is set, so isLoading and the task already shown stay as they
            // are while the action runs.
            _state.update { it.copy(isActionLoading = true) }

            when (val result = adminRepository.cancelTask(taskId)) {
                is Result.Success -> {
                    // The status is patched locally instead of reloaded. If no task has loaded
                    // yet, task stays null and only the flag is cleared.
                    _state.update { currentState ->
                        currentState.copy(
                            isActionLoading = false,
                            task = currentState.task?.copy(status = "cancelled"),
                        )
                    }
                    _effect.send(TaskDetailsEffect.ShowSuccess("Task cancelled successfully"))
                }
                is Result.Error -> {
                    // On failure the task is left unchanged and only the action flag is reset.
                    _state.update { it.copy(isActionLoading = false) }
                    _effect.send(TaskDetailsEffect.ShowError("Failed to cancel task: ${result.error.message}"))
                }
                is Result.Loading -> Unit
            }
        }
    }

    private fun retryTask() {
        viewModelScope.launch {
            _state.update { it.copy(isActionLoading = true) }

            when (val result = adminRepository.retryTask(taskId)) {
                is Result.Success -> {
                    // This is the same local patch: after a successful retry the task shows as
                    // "pending" until the next Refresh fetches its real status.
                    _state.update { currentState ->
                        currentState.copy(
                            isActionLoading = false,
                            task = currentState.task?.copy(status = "pending"),
                        )
                    }
                    _effect.send(TaskDetailsEffect.ShowSuccess("Task queued for retry"))
                }
                is Result.Error -> {
                    _state.update { it.copy(isActionLoading = false) }
                    _effect.send(TaskDetailsEffect.ShowError("Failed to retry task: ${result.error.message}"))
                }
                is Result.Loading -> Unit
            }
        }
    }
}
