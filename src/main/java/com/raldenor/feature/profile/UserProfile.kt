/*
 * Holds one user's account record as an immutable value: contact details, verification flags,
 * linked social handles, a wallet address and creation and update times.
 */
package com.raldenor.feature.profile

import java.time.LocalDateTime
import java.util.UUID

/**
 * Only userId, email, both verification flags and both timestamps are required and non-null;
 * omitted arguments give level 1, role "user", hasPassword true and totpEnabled false.
 */
data class UserProfile(
    val userId: UUID,
    val username: String?,
    val displayName: String?,
    val email: String,
    val phone: String?,
    val bio: String?,
    val avatarUrl: String?,
    val level: Int = 1,
    val emailVerified: Boolean,
    val phoneVerified: Boolean,
    val totpEnabled: Boolean = false,
    val telegramUsername: String?,
    val twitterUsername: String?,
    val snapchatUsername: String?,
    val discordUsername: String?,
    val instagramUsername: String?,
    val tiktokUsername: String?,
    val walletAddress: String?,
    val role: String = "user",
    val hasPassword: Boolean = true,
    val createdAt: LocalDateTime,
    val updatedAt: LocalDateTime
)
