package com.raldenor.feature.admin

import android.content.Context
import com.raldenor.domain.server.repository.AdminRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

/**
 * Delegate handling in-app messaging and push notification sending.
 * Covers message target selection and the send flow with konfirmasi dialog.
 *
 * @param adminRepository Repository for admin operations
 * @param scope Coroutine scope for async operations
 * @param context Android context
 */
class AdminMessagingDelegate(
    private val adminRepository: AdminRepository,
    private val scope: CoroutineScope,
    private val context: Context
) {

    private val _state = MutableStateFlow(MessagingState())
    val state: StateFlow<MessagingState> = _state.asStateFlow()

    /**
     * Effects are buffered until collected, and receiveAsFlow hands each one to a single
     * collector, so two collectors split the effects rather than both seeing them.
     */
    private val _effect = Channel<AdminEffect>(Channel.BUFFERED)
    val effect: Flow<AdminEffect> = _effect.receiveAsFlow()

    // ========== Message text handlers ==========

    /** Update teks pesan di form messaging. */
    fun updateMessageText(text: String) {
        _state.update { it.copy(messageText = text) }
    }

    // ========== Push notification handlers ==========

    /** Update URL gambar notifikasi push. */
    fun updatePushImageUrl(value: String) {
        _state.update { it.copy(pushImageUrl = value) }
    }

    /** Update URL aksi notifikasi push. */
    fun updatePushActionUrl(value: String) {
        _state.update { it.copy(pushActionUrl = value) }
    }

    /** Set segment target untuk notifikasi push. */
    fun setPushTargetSegment(segmentId: String?) {
        _state.update { it.copy(pushTargetSegmentId = segmentId) }
    }

    /** Update jadwal pengiriman notifikasi push. */
    fun updatePushScheduleAt(value: String) {
        _state.update { it.copy(pushScheduleAt = value) }
    }

    // ========== Message target handlers ==========

    /** Set target penerima pesan (semua/active user/per segment/selected). */
    fun setMessageTarget(target: MessageTarget) {
        _state.update { it.copy(messageTarget = target) }
    }

    /** Toggle user ID dalam daftar selected. */
    fun toggleUserSelection(userId: String) {
        // update may rerun this lambda when writes race, so the toggle is computed from the
        // current value and kept side-effect free. This way concurrent toggles are not lost.
        _state.update { current ->
            val newSelection = if (userId in current.selectedUserIds) {
                current.selectedUserIds - userId
            } else {
                current.selectedUserIds + userId
            }
            current.copy(selectedUserIds = newSelection)
        }
    }

    // ========== Message clear ==========

    /** Bersihkan state form pesan. */
    fun clearMessage() {
        // messageTarget, the dialog flag and the cooldown are kept, so only the form fields reset.
        _state.update { it.copy(
            messageText = "",
            selectedUserIds = emptySet(),
            pushImageUrl = "",
            pushActionUrl = "",
            pushTargetSegmentId = null,
            pushScheduleAt = ""
        ) }
    }

    // ========== Preview & Send ==========

    /**
     * Preview pesan sebelum dikirim — trigger konfirmasi dialog dengan recipient count.
     * Recipient count dihitung berdasarkan messageTarget yang dipilih.
     *
     * @param totalUsers Jumlah total user
     * @param activeUsers Jumlah user aktif
     * @param segments Daftar segment untuk hitung recipient count
     */
    fun previewBeforeSend(totalUsers: Int, activeUsers: Int, segments: List<SegmentItem>) {
        // Both guards below read this one snapshot. A send in progress or an unexpired cooldown
        // returns silently, with no dialog and no effect.
        val state = _state.value

        // Pastikan tidak ada send in-progress
        if (state.isSendingMessage) return

        // Cek cooldown pengiriman
        if (System.currentTimeMillis() < state.sendCooldownUntil) return

        // Hitung recipient count berdasarkan messageTarget
        val recipientCount: Long = when (state.messageTarget) {
            MessageTarget.ALL_USERS -> totalUsers.toLong()
            MessageTarget.ACTIVE_USERS -> activeUsers.toLong()
            // A missing segment id, or one not in segments, gives 0 recipients instead of failing,
            // so the dialog can show a count of zero.
            MessageTarget.SEGMENT -> segments.find { it.id == state.pushTargetSegmentId }?.usersCount ?: 0L
            // selectedUserIds is a set, so each id counts once.
            MessageTarget.SELECTED_USERS -> state.selectedUserIds.size.toLong()
        }

        // Only opens the confirmation with the count. Nothing is sent here.
        _state.update {
            it.copy(
                showSendConfirmDialog = true,
                sendRecipients = recipientCount
            )
        }
    }

    /** Tutup konfirmasi dialog kirim pesan. */
    fun dismissSendConfirmDialog() {
        _state.update {
            it.copy(
                showSendConfirmDialog = false
            )
        }
    }
}
