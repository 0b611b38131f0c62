/*
 * Adds attachment references to the draft held in a shared MutableStateFlow of InboxState. A typed
 * URL moves straight into the pending list, while image and file URIs are uploaded in coroutines
 * launched on the given scope, and the values they return are appended. Both upload kinds share
 * one atomic counter, so the uploading flag stays on while any upload is still running. Every
 * change goes through state.update with copy, and pending URLs stay deduplicated. Failures write a
 * message into the error state, and uploads are ignored when no conversation is selected.
 */
package com.raldenor.feature.inbox

import com.raldenor.feature.inbox.usecase.MediaUseCase
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class InboxDraftMediaDelegate(
    private val scope: CoroutineScope,
    private val state: MutableStateFlow<InboxState>,
    private val mediaUseCase: MediaUseCase
) {
    /**
     * Counts uploads started by this instance that have not finished yet. With two uploads
     * running, the first to finish takes it from 2 to 1 and the flag stays true; the second takes
     * it to 0 and clears the flag.
     */
    private val activeUploads = AtomicInteger(0)

    fun addDraftAttachment() {
        val url = state.value.draftInputState.attachmentUrl.trim()
        // Whitespace-only or empty input leaves the state untouched.
        if (url.isBlank()) return
        // Clears the input, hides the URL field and appends the URL; distinct() means adding the
        // same URL twice keeps a single entry.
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
        // The selection is checked only once, before launching, and is not checked again when the
        // upload completes.
        if (state.value.chatMessagesState.selectedConversationId == null) return
        scope.launch {
            // Set before the upload starts and cleared in both outcome branches once no other upload
            // is running. Any earlier error message is dropped here.
            activeUploads.incrementAndGet()
            state.update { snapshot ->
                snapshot.copy(
                    draftInputState = snapshot.draftInputState.copy(isUploadingImage = true),
                    errorUiState = snapshot.errorUiState.copy(message = null)
                )
            }
            // Suspends until the use case returns its result, whose outcome decides which of the
            // two handlers below updates the state.
            val result = mediaUseCase.uploadImage(uriString)
            // The counter is decremented before the update, so the flag reflects only the uploads
            // still running; the returned URL joins the pending list without duplicates.
            result.onSuccess { url ->
                activeUploads.decrementAndGet()
                state.update { snapshot ->
                    snapshot.copy(
                        draftInputState = snapshot.draftInputState.copy(
                            isUploadingImage = activeUploads.get() > 0,
                            pendingAttachmentUrls = (snapshot.draftInputState.pendingAttachmentUrls + url).distinct()
                        )
                    )
                }
            }
            // Leaves pending attachments unchanged and shows the error's own message, or a fixed
            // fallback when it has none.
            result.onFailure { error ->
                activeUploads.decrementAndGet()
                state.update { snapshot ->
                    snapshot.copy(
                        draftInputState = snapshot.draftInputState.copy(isUploadingImage = activeUploads.get() > 0),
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
            // Uses the same counter and the same isUploadingImage flag as image uploads, so the UI
            // sees one combined uploading state.
            activeUploads.incrementAndGet()
            state.update { snapshot ->
                snapshot.copy(
                    draftInputState = snapshot.draftInputState.copy(isUploadingImage = true),
                    errorUiState = snapshot.errorUiState.copy(message = null)
                )
            }
            // Whatever value the raw-file upload returns is stored as a pending attachment URL.
            val result = mediaUseCase.uploadRawFile(uriString)
            result.onSuccess { value ->
                activeUploads.decrementAndGet()
                state.update { snapshot ->
                    snapshot.copy(
                        draftInputState = snapshot.draftInputState.copy(
                            isUploadingImage = activeUploads.get() > 0,
                            pendingAttachmentUrls = (snapshot.draftInputState.pendingAttachmentUrls + value).distinct()
                        )
                    )
                }
            }
            // Follows the image failure path, with its own fallback message.
            result.onFailure { error ->
                activeUploads.decrementAndGet()
                state.update { snapshot ->
                    snapshot.copy(
                        draftInputState = snapshot.draftInputState.copy(isUploadingImage = activeUploads.get() > 0),
                        errorUiState = snapshot.errorUiState.copy(
                            message = error.message ?: "File upload error"
                        )
                    )
                }
            }
        }
    }

}
