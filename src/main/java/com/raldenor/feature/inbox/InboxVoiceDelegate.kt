/*
 * Records a voice note for the selected conversation and sends it, writing each change as a copy
 * into the shared InboxState flow. Start begins the recorder and a polling loop that recomputes
 * the duration. Stop and cancel end that loop before they touch the recorder. Stop passes the
 * finished file and its duration to a launched upload, so it returns before the send finishes.
 */
package com.raldenor.feature.inbox

import android.content.Context
import com.raldenor.feature.inbox.usecase.MediaUseCase
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Voice-note recording for the Inbox.
 * startVoiceRecording/stopVoiceRecording/cancelVoiceRecording drive in-memory
 * VoiceRecordingState transitions around MediaUseCase plus the 100ms elapsed-time timer,
 * and — on stop — run a small upload-then-send coroutine that flips isSending on
 * the composer draft state and calls onSyncSelectedConversation on success.
 * Owns the private voiceTimerJob itself; all writes go through MutableStateFlow.update
 * on the shared `state` instance.
 */
internal class InboxVoiceDelegate(
    private val scope: CoroutineScope,
    private val state: MutableStateFlow<InboxState>,
    private val appContext: Context,
    private val mediaUseCase: MediaUseCase,
    private val onSyncSelectedConversation: () -> Unit,
) {
    /**
     * Start cancels any previous job before replacing it, so at most one loop from this delegate
     * writes durations.
     */
    private var voiceTimerJob: Job? = null

    fun startVoiceRecording() {
        // With no conversation selected nothing starts, and a later stop also returns early
        // because it has no id.
        if (state.value.chatMessagesState.selectedConversationId == null) return
        try {
            mediaUseCase.startRecording()
            state.update { it.copy(voiceState = it.voiceState.copy(isRecording = true, durationMs = 0L, error = null)) }
            voiceTimerJob?.cancel()
            voiceTimerJob = scope.launch {
                while (isActive) {
                    delay(100)
                    // The duration is computed from the clock each time rather than summed from
                    // ticks, so late ticks don't drift: a start at 1000 and a tick at 1350 shows
                    // 350 ms.
                    val elapsed = System.currentTimeMillis() - mediaUseCase.voiceRecordStartMs
                    state.update { it.copy(voiceState = it.voiceState.copy(durationMs = elapsed)) }
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not reported as a recording error.
            throw e
        } catch (e: Exception) {
            val msg = appContext.getString(R.string.inbox_error_start_recording, e.message ?: "")
            state.update { it.copy(voiceState = it.voiceState.copy(error = msg), errorUiState = it.errorUiState.copy(message = msg)) }
            // The recorder is cleaned up before the flags reset.
            mediaUseCase.cleanupRecorder()
            state.update { it.copy(voiceState = it.voiceState.copy(isRecording = false, durationMs = 0L)) }
        }
    }

    fun stopVoiceRecording() {
        val conversationId = state.value.chatMessagesState.selectedConversationId ?: return
        // The timer stops first so that no tick writes a duration after the reset in finally.
        voiceTimerJob?.cancel()
        val result = try {
            mediaUseCase.stopRecording()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val msg = e.message ?: appContext.getString(R.string.inbox_error_generic, "")
            state.update { it.copy(voiceState = it.voiceState.copy(error = msg), errorUiState = it.errorUiState.copy(message = msg)) }
            null
        } finally {
            // Runs whether stopRecording returned or threw; on failure the null result makes the
            // elvis return before any upload.
            state.update { it.copy(voiceState = it.voiceState.copy(isRecording = false, durationMs = 0L)) }
        } ?: return

        // The old error is cleared only once a recording was actually obtained.
        state.update { it.copy(voiceState = it.voiceState.copy(error = null)) }
        val (file, durationMs) = result
        scope.launch {
            state.update { it.copy(draftInputState = it.draftInputState.copy(isSending = true)) }
            // isSending stays true until this Result comes back.
            val result = mediaUseCase.uploadAndSendVoice(conversationId, file, durationMs)
            if (result.isSuccess) {
                // Sync runs only after a successful send.
                onSyncSelectedConversation()
            }
            result.exceptionOrNull()?.let { err ->
                val msg = err.message ?: appContext.getString(R.string.inbox_error_generic, "")
                state.update { it.copy(errorUiState = it.errorUiState.copy(message = msg)) }
                state.update { it.copy(voiceState = it.voiceState.copy(error = msg)) }
            }
            // Cleared in both outcomes, after any error has been written.
            state.update { it.copy(draftInputState = it.draftInputState.copy(isSending = false)) }
        }
    }

    fun cancelVoiceRecording() {
        voiceTimerJob?.cancel()
        // No conversation check here, so cancel always resets the state.
        mediaUseCase.cancelRecording()
        state.update { it.copy(voiceState = it.voiceState.copy(isRecording = false, durationMs = 0L, error = null)) }
    }

    fun onCleared() {
        // Only the timer is cancelled here; an upload already launched in scope keeps running.
        voiceTimerJob?.cancel()
        mediaUseCase.cleanupRecorder()
    }
}
