/*
 * Turns each cached profile row emitted upstream into a UserProfile, or passes null through when
 * no row is cached. The flow is cold, so every collect call starts a fresh collection of the
 * upstream flow. Fields that the cache row does not hold get fixed defaults.
 */
package com.raldenor.feature.profile.data

import com.raldenor.core.data.room.entity.CachedProfileEntity
import com.raldenor.feature.profile.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.time.LocalDateTime
import java.util.UUID

/**
 * Maps a Flow of CachedProfileEntity to UserProfile.
 */
internal class CachedProfileFlow(
    private val upstream: Flow<CachedProfileEntity?>
) : Flow<UserProfile?> {
    /**
     * Each mapped value is emitted inside the upstream collect block, so it is delivered before
     * the next row is read.
     */
    override suspend fun collect(collector: FlowCollector<UserProfile?>) {
        upstream.collect { entity ->
            collector.emit(
                entity?.let {
                    // Only username, displayName, bio and avatarUrl are copied from the row; a
                    // null email becomes "", userId is UUID(0, 0), and role is "user". Both
                    // timestamps are read from the clock at mapping time, so re-emitting the same
                    // row gives new times.
                    UserProfile(
                        userId = UUID(0, 0),
                        username = it.username,
                        displayName = it.displayName,
                        email = it.email ?: "",
                        phone = null,
                        bio = it.bio,
                        avatarUrl = it.avatarUrl,
                        emailVerified = false,
                        phoneVerified = false,
                        telegramUsername = null,
                        twitterUsername = null,
                        snapchatUsername = null,
                        discordUsername = null,
                        instagramUsername = null,
                        tiktokUsername = null,
                        walletAddress = null,
                        role = "user",
                        createdAt = LocalDateTime.now(),
                        updatedAt = LocalDateTime.now()
                    )
                }
            )
        }
    }
}
