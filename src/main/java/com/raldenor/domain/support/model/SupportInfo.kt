package com.raldenor.domain.support.model

/**
 * Support availability information
 */
data class SupportInfo(
    val isAvailable: Boolean,
    val workingHours: WorkingHours? = null,
    val averageResponseTime: Int? = null,
    val currentQueueSize: Int? = null,
    val supportEmail: String? = null,
    val supportTelegram: String? = null,
    val announcement: String? = null
)
