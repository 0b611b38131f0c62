package com.raldenor.feature.profile.data

/**
 * 提币 KYC 验证码发送响应
 */
data class SendWithdrawalKycCodeResponse(
    val message: String,
    val expires_at: String? = null
)
