package com.raldenor.feature.inbox

import com.raldenor.feature.inbox.usecase.MediaUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Writes into a state flow it does not own. Every change goes through update, so concurrent
 * uploads do not overwrite each other's results.
 */
internal class InboxDraftMediaDelegate(
    private val scope: CoroutineScope,
    private val state: MutableStateFlow<InboxState>,
    private val mediaUseCase: MediaUseCase
) {

    fun addDraftAttachment() {
        val url = state.value.draftInputState.attachmentUrl.trim()
        if (url.isBlank()) return
        // The trimmed, non-blank URL is appended and the input cleared and hidden. distinct()
        // keeps a single copy if it was already pending.
        state.update { snapshot ->
            snapshot.copy(
                draftInputState = snapshot.draftInputState.copy(
                    attachmentUrl = "",
                    showUrlAttachInput = false,
                    pendingAttachmentUrls = (snapshot.draftInputState.pendingAttachmentUrls + url).distinct()
                )
            )
        }
    }

    /** Uploads the image at the given content URI and adds the resulting URL to pendingAttachmentUrls. */
    fun uploadImage(uriString: String) {
        // Without a selected conversation the call does nothing: no flag is set and no error is
        // cleared.
        if (state.value.chatMessagesState.selectedConversationId == null) return
        scope.launch {
            // Set before the upload starts and reset in both outcome branches. Any earlier error
            // message is dropped here.
            state.update { snapshot ->
                snapshot.copy(
                    draftInputState = snapshot.draftInputState.copy(isUploadingImage = true),
                    errorUiState = snapshot.errorUiState.copy(message = null)
                )
            }
            val result = mediaUseCase.uploadImage(uriString)
            result.onSuccess { url ->
                state.update { snapshot ->
                    snapshot.copy(
                        draftInputState = snapshot.draftInputState.copy(
                            isUploadingImage = false,
                            pendingAttachmentUrls = (snapshot.draftInputState.pendingAttachmentUrls + url).distinct()
                        )
                    )
                }
            }
            result.onFailure { error ->
                state.update { snapshot ->
                    snapshot.copy(
                        draftInputState = snapshot.draftInputState.copy(isUploadingImage = false),
                        errorUiState = snapshot.errorUiState.copy(
                            message = error.message ?: "Image upload error"
                        )
                    )
                }
            }
        }
    }

    /** Uploads the file at the given content URI and adds the returned value to pendingAttachmentUrls. */
    fun uploadFile(uriString: String) {
        if (state.value.chatMessagesState.selectedConversationId == null) return
        scope.launch {
            // File uploads share isImageUploading with image uploads, so the same indicator covers
            // both.
            state.update { snapshot ->
                snapshot.copy(
                    draftInputState = snapshot.draftInputState.copy(isUploadingImage = true),
                    errorUiState = snapshot.errorUiState.copy(message = null)
                )
            }
            val result = mediaUseCase.uploadRawFile(uriString)
            result.onSuccess { value ->
                state.update { snapshot ->
                    snapshot.copy(
                        draftInputState = snapshot.draftInputState.copy(
                            isUploadingImage = false,
                            pendingAttachmentUrls = (snapshot.draftInputState.pendingAttachmentUrls + value).distinct()
                        )
                    )
                }
            }
            result.onFailure { error ->
                state.update { snapshot ->
                    snapshot.copy(
                        draftInputState = snapshot.draftInputState.copy(isUploadingImage = false),
                        errorUiState = snapshot.errorUiState.copy(
                            message = error.message ?: "File upload error"
                        )
                    )
                }
            }
        }
    }

}
