package com.raldenor.feature.inbox

/** State of an ongoing voice recording. */
data class VoiceRecordingState(
    val isRecording: Boolean = false,
    val durationMs: Long = 0L,
    val error: String? = null,
)
