package com.raldenor.feature.profile

import java.time.LocalDateTime
import java.util.UUID

/**
 * 使用者徽章Model
 */
data class UserBadge(
    val id: UUID,
    val userId: UUID,
    val badgeId: String,            // 徽章ID
    val earnedAt: LocalDateTime,    // 獲得時間
    val badge: Badge?               // 徽章詳細資訊
)
