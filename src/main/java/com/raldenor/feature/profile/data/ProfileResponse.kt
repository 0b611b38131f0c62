/*
 * Wraps a single ProfileDto as the profile payload.
 */
package com.raldenor.feature.profile.data

data class ProfileResponse(val profile: ProfileDto)
