package com.raldenor.feature.admin

import android.content.Context
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.repository.AdminRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Delegate for Messaging Support Queue management.
 *
 * Encapsulates support queue and messaging agent operations:
 * - Support Queue (instant messaging support)
 * - Messaging Agents (Support agents)
 */
class AdminMessagingDelegate(
    private val adminRepository: AdminRepository,
    private val scope: CoroutineScope,
    private val context: Context
) {
    /**
     * Queue and agent loads each set and clear only their own loading flag, so both can run at
     * once.
     */
    private val _state = MutableStateFlow(MessagingState())

    /**
     * One-shot UI effects such as errors are each received once by a single collector and never
     * replayed; send suspends only once the buffer is full.
     */
    private val _effect = Channel<AdminEffect>(Channel.BUFFERED)

    // region Support Queue Management

    /**
     * Load support queue (instant messaging support) for the selected queue filter.
     */
    fun loadSupportQueue() {
        scope.launch {
            _state.update { it.copy(isLoadingQueue = true) }

            // The filter is read once when the request starts, so the result belongs to the filter
            // current at that moment.
            val status = _state.value.selectedQueueFilter
            try {
                val result = adminRepository.getSupportQueue(status)

                // A Loading result changes nothing, so isLoadingQueue keeps its value.
                when (result) {
                    is Result.Success -> {
                        val items = result.data.conversations.map { conv ->
                            SupportQueueItem(
                                id = conv.id,
                                subject = conv.subject,
                                supportStatus = conv.supportStatus,
                                priority = conv.priority,
                                assignedTo = conv.assignedTo,
                                createdAt = conv.createdAt,
                                lastMessageAt = conv.lastMessageAt,
                                unreadCount = conv.unreadCount,
                            )
                        }

                        _state.update {
                            it.copy(
                                supportQueueItems = items,
                                queueTotal = result.data.total,
                                isLoadingQueue = false,
                            )
                        }
                    }

                    is Result.Error -> {
                        // The flag is cleared before sending the effect, since send may suspend
                        // while the buffer is full.
                        _state.update {
                            it.copy(
                                isLoadingQueue = false,
                            )
                        }
                        _effect.send(
                            AdminEffect.ShowError(
                                context.getString(
                                    R.string.admin_error_load_support_queue,
                                    result.error.message
                                ),
                            ),
                        )
                    }
                    is Result.Loading -> { }
                }
            } catch (e: CancellationException) {
                // Cancellation must propagate to the scope; without this rethrow the generic catch
                // below would swallow it and show a spurious error.
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        isLoadingQueue = false,
                    )
                }
                // An exception may carry no message, so a generic text fills the format argument.
                val errorMsg = e.message ?: context.getString(R.string.admin_error_unexpected)
                _effect.send(
                    AdminEffect.ShowError(
                        context.getString(
                            R.string.admin_error_load_support_queue,
                            errorMsg
                        ),
                    ),
                )
            }
        }
    }

    /**
     * Load messaging agents.
     */
    fun loadMessagingAgents() {
        scope.launch {
            _state.update { it.copy(isLoadingMessagingAgents = true) }

            try {
                // The agent list replaces the stored one only on success; on failure the previous
                // agents stay in state.
                val result = adminRepository.getMessagingAgents()

                when (result) {
                    is Result.Success -> {
                        val agentItems = result.data.map { agent ->
                            SupportAgentItem(
                                id = agent.id,
                                userId = agent.userId,
                                displayName = agent.displayName,
                                isOnline = agent.isOnline,
                                maxConcurrent = agent.maxConcurrent,
                                activeConversations = agent.activeConversations,
                            )
                        }

                        _state.update {
                            it.copy(
                                messagingAgents = agentItems,
                                isLoadingMessagingAgents = false,
                            )
                        }
                    }

                    is Result.Error -> {
                        _state.update {
                            it.copy(
                                isLoadingMessagingAgents = false,
                            )
                        }
                        _effect.send(
                            AdminEffect.ShowError(
                                context.getString(
                                    R.string.admin_error_load_agents,
                                    result.error.message
                                ),
                            ),
                        )
                    }

                    is Result.Loading -> { }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        isLoadingMessagingAgents = false,
                    )
                }
                // An exception may carry no message, so a generic text fills the format argument.
                val errorMsg = e.message ?: context.getString(R.string.admin_error_unexpected)
                _effect.send(
                    AdminEffect.ShowError(
                        context.getString(
                            R.string.admin_error_load_agents,
                            errorMsg
                        ),
                    ),
                )
            }
        }
    }

}
