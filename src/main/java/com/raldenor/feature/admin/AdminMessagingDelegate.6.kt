package com.raldenor.feature.admin

import android.content.Context
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.repository.AdminRepository
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Runs the direct-message load and send on the given scope and reports failures as ShowError
 * effects with localized text from the context.
 */
class AdminMessagingDelegate(
    private val adminRepository: AdminRepository,
    private val scope: CoroutineScope,
    private val context: Context,
) {

    private val _state = MutableStateFlow(MessagingState())
    val state: StateFlow<MessagingState> = _state.asStateFlow()

    private val _effect = Channel<AdminEffect>()

    fun loadDmMessages() {
        scope.launch {
            // The trimmed id is both checked and sent, so an id with stray whitespace still
            // resolves and a whitespace-only id counts as no conversation.
            val conversationId = _state.value.dmConversationId.trim()
            if (conversationId.isBlank()) {
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_start_dm_first)))
                return@launch
            }
            _state.update { it.copy(isDmLoading = true) }
            try {
                // Requests at most 100 messages per load.
                when (val result = adminRepository.getAdminDMMessages(conversationId = conversationId, limit = 100)) {
                    is Result.Success -> _state.update {
                        val items = result.data.map { message ->
                            AdminDMMessageItem(
                                id = message.id,
                                seq = message.seq,
                                senderRole = message.senderRole,
                                messageType = message.messageType,
                                textContent = message.textContent,
                                attachments = message.attachments.map { attachment ->
                                    AdminDMMessageAttachmentItem(
                                        kind = attachment.kind,
                                        url = attachment.url,
                                        mimeType = attachment.mimeType,
                                        durationMs = attachment.durationMs,
                                    )
                                },
                                reactions = message.reactions.map { reaction ->
                                    AdminDMReactionItem(
                                        emoji = reaction.emoji,
                                        count = reaction.count,
                                        reacted = reaction.reacted,
                                    )
                                },
                                createdAt = message.createdAt,
                            )
                        }
                        // Replaces the whole list instead of merging, so the state mirrors the
                        // latest fetch.
                        it.copy(
                            isDmLoading = false,
                            dmMessages = items,
                        )
                    }
                    is Result.Error -> {
                        _state.update { it.copy(isDmLoading = false) }
                        _effect.send(
                            AdminEffect.ShowError(context.getString(R.string.admin_error_load_dm, result.error.message)),
                        )
                    }
                    is Result.Loading -> Unit
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope stops the coroutine instead of being
                // reported as a load error by the generic catch below.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isDmLoading = false) }
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_load_dm, e.message ?: context.getString(R.string.admin_error_unexpected))))
            }
        }
    }

    fun sendDmMessage() {
        scope.launch {
            val conversationId = _state.value.dmConversationId.trim()
            if (conversationId.isBlank()) {
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_start_dm_first)))
                return@launch
            }
            // A whitespace-only draft is rejected before any network call and before the sending
            // flag is set.
            val text = _state.value.dmDraftText.trim()
            if (text.isBlank()) {
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_message_empty)))
                return@launch
            }

            _state.update { it.copy(isDmSending = true) }
            try {
                when (val result = adminRepository.sendAdminDMMessage(
                    conversationId = conversationId,
                    text = text,
                    clientMessageId = UUID.randomUUID().toString(),
                )) {
                    is Result.Success -> {
                        // The draft is cleared only on success; on error it stays so the text can
                        // be sent again.
                        _state.update {
                            it.copy(
                                isDmSending = false,
                                dmDraftText = "",
                            )
                        }
                        // Starts a separate reload so the sent message shows up; this coroutine
                        // does not wait for it to finish.
                        loadDmMessages()
                    }
                    is Result.Error -> {
                        _state.update { it.copy(isDmSending = false) }
                        _effect.send(
                            AdminEffect.ShowError(context.getString(R.string.admin_error_send_dm, result.error.message)),
                        )
                    }
                    is Result.Loading -> Unit
                }
            } catch (e: CancellationException) {
                // Rethrown for the same reason as in the load path.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isDmSending = false) }
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_send_dm, e.message ?: context.getString(R.string.admin_error_unexpected))))
            }
        }
    }
}
