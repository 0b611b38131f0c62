/*
 * Holds the profile-editing screen's state as one immutable snapshot: the editable text fields, a
 * saved original for each, loading, saving and avatar-upload flags, and a username error. Unsaved
 * edits are found by comparing each field with its original, and validity rests only on the
 * username error.
 */
package com.raldenor.feature.profile.edit

/**
 * The defaults describe a screen still loading, with every field and its original empty, so
 * hasChanges stays false until a field differs from its original.
 */
data class EditProfileState(
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val error: String? = null,
    val avatarUrl: String? = null,
    val isUploadingAvatar: Boolean = false,
    val level: Int = 1,
    // Fields
    val username: String = "",
    val displayName: String = "",
    val bio: String = "",
    val telegramUsername: String = "",
    val twitterUsername: String = "",
    val snapchatUsername: String = "",
    val discordUsername: String = "",
    val instagramUsername: String = "",
    val tiktokUsername: String = "",
    // Validation
    val usernameError: String? = null,
    // Original values for dirty tracking
    val originalUsername: String = "",
    val originalDisplayName: String = "",
    val originalBio: String = "",
    val originalTelegramUsername: String = "",
    val originalTwitterUsername: String = "",
    val originalSnapchatUsername: String = "",
    val originalDiscordUsername: String = "",
    val originalInstagramUsername: String = "",
    val originalTiktokUsername: String = ""
) {
    /**
     * This is recomputed on each read. It is true if any of the nine text fields differs from its
     * original, so bio "hi" against an original "" gives true; the avatar, level and flags are not
     * compared.
     */
    val hasChanges: Boolean get() = 
        username != originalUsername ||
        displayName != originalDisplayName ||
        bio != originalBio ||
        telegramUsername != originalTelegramUsername ||
        twitterUsername != originalTwitterUsername ||
        snapchatUsername != originalSnapchatUsername ||
        discordUsername != originalDiscordUsername ||
        instagramUsername != originalInstagramUsername ||
        tiktokUsername != originalTiktokUsername
    
    /**
     * Only the username error is checked here, so an empty displayName or bio still counts as
     * valid.
     */
    val isValid: Boolean get() =
        usernameError == null
}
