package com.raldenor.feature.admin

import android.content.Context
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.repository.AdminRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Loads and deletes segments in the shared scope, writing results into the messaging state and
 * reporting outcomes as one-shot effects on the channel.
 */
class AdminMessagingDelegate(
    private val adminRepository: AdminRepository,
    private val scope: CoroutineScope,
    private val _state: MutableStateFlow<MessagingState>,
    private val state: StateFlow<MessagingState>,
    private val _effect: Channel<AdminEffect>,
    private val context: Context
) {

    fun loadSegments() {
        scope.launch {
            _state.update { it.copy(isLoadingSegments = true) }
            try {
                when (val result = adminRepository.getSegments()) {
                    is Result.Success -> {
                        _state.update {
                            it.copy(
                                isLoadingSegments = false,
                                segments = result.data.map { seg ->
                                    SegmentItem(
                                        id = seg.id,
                                        name = seg.name,
                                        description = seg.description,
                                        type = seg.segmentType,
                                        count = seg.usersCount,
                                        isDynamic = seg.isDynamic,
                                        createdAt = seg.createdAt.toEpochMilli()
                                    )
                                }
                            )
                        }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(isLoadingSegments = false) }
                        val errorMessage = context.getString(com.raldenor.feature.admin.R.string.admin_error_load_segments, result.error.message)
                        _effect.send(AdminEffect.ShowError(errorMessage))
                    }
                    is Result.Loading -> { /* no-op */ }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope stops the coroutine instead of reaching
                // the generic catch below and showing an error. This catch must stay before the
                // Exception catch.
                throw e
            } catch (e: Exception) {
                // Every failure path clears the loading flag, otherwise the segments screen would
                // stay in its loading state.
                _state.update { it.copy(isLoadingSegments = false) }
                // Some exceptions have no message, so the generic text fills the placeholder of
                // the load-error string.
                val fallbackMessage = e.message ?: context.getString(com.raldenor.feature.admin.R.string.admin_error_unexpected)
                val errorMessage = context.getString(com.raldenor.feature.admin.R.string.admin_error_load_segments, fallbackMessage)
                _effect.send(AdminEffect.ShowError(errorMessage))
            }
        }
    }

    fun deleteSegment(segmentId: String) {
        scope.launch {
            try {
                when (val result = adminRepository.deleteSegment(segmentId)) {
                    is Result.Success -> {
                        // The segment is dropped from the local list only after the repository
                        // reports success. An id that is not in the list leaves the list
                        // unchanged.
                        _state.update { it.copy(segments = it.segments.filter { seg -> seg.id != segmentId }) }
                        val successMessage = context.getString(com.raldenor.feature.admin.R.string.admin_success_segment_deleted)
                        _effect.send(AdminEffect.ShowSuccess(successMessage))
                    }
                    is Result.Error -> {
                        val errorMessage = context.getString(com.raldenor.feature.admin.R.string.admin_error_generic, result.error.message)
                        _effect.send(AdminEffect.ShowError(errorMessage))
                    }
                    is Result.Loading -> { /* no-op */ }
                }
            } catch (e: CancellationException) {
                // Rethrown so cancellation is not reported as a failed delete.
                throw e
            } catch (e: Exception) {
                val fallbackMessage = e.message ?: context.getString(com.raldenor.feature.admin.R.string.admin_error_unexpected)
                val errorMessage = context.getString(com.raldenor.feature.admin.R.string.admin_error_delete_segment, fallbackMessage)
                _effect.send(AdminEffect.ShowError(errorMessage))
            }
        }
    }
}
