package com.raldenor.feature.customercabinet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.domain.marketplace.repository.MarketplaceRepository
import com.raldenor.domain.task.repository.TaskRepository
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CabinetViewModel(
    val marketplaceRepository: MarketplaceRepository,
    val taskRepository: TaskRepository
) : ViewModel() {

    private val _state = MutableStateFlow(CabinetState())
    /**
     * Default channel is rendezvous: send suspends until a collector receives it, and each effect
     * is delivered once, not replayed.
     */
    private val _effects = Channel<CabinetEffect>()

    // ---- Top-up intents ----

    private fun topUp(amount: BigDecimal) {
        viewModelScope.launch {
            _effects.send(CabinetEffect.NavigateToTopUp)
        }
    }

    // ---- Deploy intents ----

    private fun showDeploy(serverId: String) {
        // Reopening always resets code, mode and language to defaults.
        _state.update {
            it.copy(
                showDeployForm = true,
                deployServerId = serverId,
                deployCode = "",
                deployMode = "functions",
                deployLanguage = "nodejs"
            )
        }
    }

    private fun hideDeploy() {
        _state.update {
            it.copy(
                showDeployForm = false
            )
        }
    }

    private fun submitDeploy() {
        // Inputs are read before launching, so edits made after submitting don't change what gets
        // deployed. Nothing happens if no server is selected.
        val s = _state.value
        val serverId = s.deployServerId ?: return
        val code = s.deployCode
        val mode = s.deployMode
        val language = s.deployLanguage

        viewModelScope.launch {
            _state.update { it.copy(isDeploying = true) }
            val result = marketplaceRepository.deployCode(serverId, code, mode, language)
            if (result.isSuccess) {
                _state.update {
                    it.copy(
                        isDeploying = false,
                        showDeployForm = false
                    )
                }
                _effects.send(CabinetEffect.ShowSuccess(R.string.cabinet_deploy_success))
            }
            result.onFailure { e ->
                _state.update { it.copy(isDeploying = false) }
                // A message-less exception yields an empty argument.
                _effects.send(CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf(e.message ?: "")))
            }
        }
    }

    // ---- Task intents ----

    private fun loadTasks() {
        viewModelScope.launch {
            _state.update { it.copy(isTasksLoading = true) }
            try {
                val tasks = taskRepository.getTaskHistory()
                _state.update {
                    it.copy(
                        isTasksLoading = false,
                        taskHistory = tasks
                    )
                }
            } catch (e: CancellationException) {
                // Rethrow cancellation so the coroutine stops when viewModelScope is cleared
                // instead of being handled as a load failure below.
                throw e
            } catch (e: Exception) {
                // The previous taskHistory is kept; only the loading flag clears.
                _state.update { it.copy(isTasksLoading = false) }
            }
        }
    }

}
