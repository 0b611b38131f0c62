/*
 * Backs a profile editing screen. Every user action arrives as an intent through onIntent, which
 * routes it to a handler that rewrites the single immutable state held in a StateFlow. Loading
 * fills both the editable fields and a matching set of original values, and saving compares the
 * two so the request carries only fields that changed. One-shot events such as messages,
 * navigation and opening the image picker go out through a buffered channel rather than the state,
 * so they are not replayed to a new collector. Avatar changes copy the picked image into the cache
 * directory, upload that file and delete it afterwards.
 */
package com.raldenor.feature.profile.edit

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.feature.profile.ProfileRepository
import com.raldenor.feature.profile.R
import com.raldenor.feature.profile.data.UpdateProfileRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class EditProfileViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * Every change goes through update with copy, which retries the lambda if another coroutine
     * changed the value in between, so handlers running at the same time do not overwrite each
     * other's fields.
     */
    private val _state = MutableStateFlow(EditProfileState())
    val state: StateFlow<EditProfileState> = _state.asStateFlow()

    /**
     * Effects sent while nobody collects wait in the buffer instead of being lost, and send
     * suspends only when the buffer is full. receiveAsFlow hands each effect to just one
     * collector.
     */
    private val _effects = Channel<EditProfileEffect>(Channel.BUFFERED)
    val effects: Flow<EditProfileEffect> = _effects.receiveAsFlow()

    init {
        // Load current profile on init
        onIntent(EditProfileIntent.LoadProfile)
    }

    /**
     * Dispatch runs on the caller's thread. Handlers that suspend start their own coroutine in
     * viewModelScope, so several can be in flight at once, for example a save while an avatar
     * upload runs.
     */
    fun onIntent(intent: EditProfileIntent) {
        when (intent) {
            EditProfileIntent.LoadProfile -> loadProfile()
            is EditProfileIntent.UpdateUsername -> updateUsername(intent.value)
            is EditProfileIntent.UpdateDisplayName -> updateDisplayName(intent.value)
            is EditProfileIntent.UpdateBio -> updateBio(intent.value)
            is EditProfileIntent.UpdateTelegram -> updateTelegram(intent.value)
            is EditProfileIntent.UpdateTwitter -> updateTwitter(intent.value)
            is EditProfileIntent.UpdateSnapchat -> updateSnapchat(intent.value)
            is EditProfileIntent.UpdateDiscord -> updateDiscord(intent.value)
            is EditProfileIntent.UpdateInstagram -> updateInstagram(intent.value)
            is EditProfileIntent.UpdateTiktok -> updateTiktok(intent.value)
            EditProfileIntent.SaveProfile -> saveProfile()
            EditProfileIntent.DismissError -> dismissError()
            EditProfileIntent.PickAvatar -> pickAvatar()
            is EditProfileIntent.UploadAvatar -> uploadAvatar(intent.uri)
        }
    }

    // ========== Profile Loading ==========

    private fun loadProfile() {
        viewModelScope.launch {
            // Clears any earlier error so a retry does not keep showing the old message while
            // loading.
            _state.update { it.copy(isLoading = true, error = null) }

            val result = profileRepository.getProfile()
            result.fold(
                onSuccess = { profile ->
                    _state.update {
                        // Null fields from the server become empty strings, and each is also
                        // stored as its original value. saveProfile compares against these, so a
                        // field left untouched is not sent again.
                        it.copy(
                            isLoading = false,
                            avatarUrl = profile.avatarUrl,
                            level = profile.level,
                            username = profile.username ?: "",
                            displayName = profile.displayName ?: "",
                            bio = profile.bio ?: "",
                            telegramUsername = profile.telegramUsername ?: "",
                            twitterUsername = profile.twitterUsername ?: "",
                            snapchatUsername = profile.snapchatUsername ?: "",
                            discordUsername = profile.discordUsername ?: "",
                            instagramUsername = profile.instagramUsername ?: "",
                            tiktokUsername = profile.tiktokUsername ?: "",
                            originalUsername = profile.username ?: "",
                            originalDisplayName = profile.displayName ?: "",
                            originalBio = profile.bio ?: "",
                            originalTelegramUsername = profile.telegramUsername ?: "",
                            originalTwitterUsername = profile.twitterUsername ?: "",
                            originalSnapchatUsername = profile.snapchatUsername ?: "",
                            originalDiscordUsername = profile.discordUsername ?: "",
                            originalInstagramUsername = profile.instagramUsername ?: "",
                            originalTiktokUsername = profile.tiktokUsername ?: "",
                        )
                    }
                },
                onFailure = { error ->
                    _state.update {
                        // Only the flags change on failure, so any values already in the fields
                        // stay as they were.
                        it.copy(
                            isLoading = false,
                            error = error.message,
                        )
                    }
                },
            )
        }
    }

    // ========== Field Updates ==========

    private fun updateUsername(value: String) {
        // Lowercase and keep only letters, digits and underscore
        val filtered = value.lowercase().filter { it.isLetterOrDigit() || it == '_' }
        // For example, "@John.Doe" becomes "johndoe" and passes. Letters outside a to z survive
        // the filter because isLetterOrDigit accepts them, so "josé" is kept and then rejected by
        // the pattern check in validateUsername.
        val error = validateUsername(filtered)
        // The filtered text is stored even when it is invalid, so the field shows what was typed
        // while usernameError explains the problem.
        _state.update { it.copy(username = filtered, usernameError = error) }
    }

    private fun updateDisplayName(value: String) {
        // Text past 100 characters is dropped rather than rejected, so pasting a longer name keeps
        // only its start.
        _state.update {
            it.copy(
                displayName = value.take(100),
            )
        }
    }

    private fun updateBio(value: String) {
        // The bio is capped at 500 characters the same way, silently cutting off longer pasted
        // text.
        _state.update { it.copy(bio = value.take(500)) }
    }

    private fun updateTelegram(value: String) {
        val cleaned = cleanSocialUsername(value)
        _state.update { it.copy(telegramUsername = cleaned) }
    }

    private fun updateTwitter(value: String) {
        val cleaned = cleanSocialUsername(value)
        _state.update { it.copy(twitterUsername = cleaned) }
    }

    private fun updateSnapchat(value: String) {
        val cleaned = cleanSocialUsername(value)
        _state.update { it.copy(snapchatUsername = cleaned) }
    }

    private fun updateDiscord(value: String) {
        // Discord gets the same trimming as cleanSocialUsername: one leading @ is removed, then at
        // most 64 characters are kept.
        val cleaned = value.removePrefix("@").take(64)
        _state.update { it.copy(discordUsername = cleaned) }
    }

    private fun updateInstagram(value: String) {
        val cleaned = cleanSocialUsername(value)
        _state.update { it.copy(instagramUsername = cleaned) }
    }

    private fun updateTiktok(value: String) {
        val cleaned = cleanSocialUsername(value)
        _state.update { it.copy(tiktokUsername = cleaned) }
    }

    private fun cleanSocialUsername(value: String): String {
        // removePrefix strips only one @, so "@@alice" becomes "@alice". Unlike the username, no
        // other characters are checked.
        return value.removePrefix("@").take(64)
    }

    // ========== Validation ==========

    private fun validateUsername(value: String): String? {
        return when {
            // An empty value returns no error, so clearing the field keeps the form valid.
            value.isEmpty() -> null // Username is optional
            // Checks run in order and only the first failing one is reported, so "ab" gets the
            // minimum-length message.
            value.length < 3 -> context.getString(R.string.profile_error_username_min)
            value.length > 32 -> context.getString(R.string.profile_error_username_max)
            // updateUsername already leaves only letters, digits and underscore, so this check
            // mostly catches letters outside a to z.
            !value.matches(Regex("^[a-z0-9_]+$")) -> context.getString(R.string.profile_error_username_chars)
            else -> null
        }
    }

    // ========== Save ==========

    private fun saveProfile() {
        // The state is read once, before launching. The request is built from this snapshot, so
        // edits made while saving are not part of it.
        val currentState = _state.value
        // The checks behind isValid sit in EditProfileState. An invalid form returns silently,
        // with no effect or message.
        if (!currentState.isValid) return

        viewModelScope.launch {
            _state.update { it.copy(isSaving = true, error = null) }

            val request = UpdateProfileRequest(
                username = currentState.username.takeIf {
                    // A blank username is sent as null, like an unchanged one, so clearing a
                    // stored username is not sent to the server.
                    it != currentState.originalUsername && it.isNotBlank()
                },
                display_name = currentState.displayName.takeIf {
                    // For the other fields, null means unchanged and an empty string is sent when
                    // the user cleared a field. For example, a bio of "hi" edited to "" sends bio
                    // = "".
                    it != currentState.originalDisplayName
                },
                bio = currentState.bio.takeIf { it != currentState.originalBio },
                telegram_username = currentState.telegramUsername.takeIf {
                    it != currentState.originalTelegramUsername
                },
                twitter_username = currentState.twitterUsername.takeIf {
                    it != currentState.originalTwitterUsername
                },
                snapchat_username = currentState.snapchatUsername.takeIf {
                    it != currentState.originalSnapchatUsername
                },
                discord_username = currentState.discordUsername.takeIf {
                    it != currentState.originalDiscordUsername
                },
                instagram_username = currentState.instagramUsername.takeIf {
                    it != currentState.originalInstagramUsername
                },
                tiktok_username = currentState.tiktokUsername.takeIf {
                    it != currentState.originalTiktokUsername
                },
            )

            val result = profileRepository.updateProfileFull(request)

            // On success the three effects are queued in this order, so the message and the saved
            // signal precede the request to navigate back.
            result.fold(
                onSuccess = { _ ->
                    _state.update { it.copy(isSaving = false) }
                    _effects.send(EditProfileEffect.ShowSuccess(context.getString(R.string.profile_msg_saved)))
                    _effects.send(EditProfileEffect.ProfileSaved)
                    _effects.send(EditProfileEffect.NavigateBack)
                },
                onFailure = { error ->
                    // Check for username taken error
                    val errorMessage = when {
                        // The message is matched by substring. Any other failure shows the server
                        // message, or a generic text if there is none.
                        error.message?.contains("username already taken") == true -> context.getString(R.string.profile_error_username_taken)
                        else -> error.message ?: context.getString(R.string.profile_error_save_failed)
                    }
                    _state.update { it.copy(isSaving = false, error = errorMessage) }
                    _effects.send(EditProfileEffect.ShowError(errorMessage))
                },
            )
        }
    }

    private fun dismissError() {
        _state.update { it.copy(error = null) }
    }

    // ========== Avatar ==========

    private fun pickAvatar() {
        // send is a suspend call, so even this single effect needs a coroutine.
        viewModelScope.launch {
            _effects.send(EditProfileEffect.OpenImagePicker)
        }
    }

    private fun uploadAvatar(uri: Uri) {
        viewModelScope.launch {
            _state.update { it.copy(isUploadingAvatar = true, error = null) }

            // Copy image to cache directory
            val tempFile = File(context.cacheDir, "avatar_edit_${System.currentTimeMillis()}.jpg")
            try {
                // A null stream from the resolver becomes an exception so it reaches the generic
                // catch below. The copy returns a byte count, so the elvis branch runs only for a
                // null stream.
                context.contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(tempFile).use { output ->
                        input.copyTo(output)
                    }
                } ?: throw Exception("Failed to read image")

                // The upload reads the local cached copy, not the Uri.
                val result = profileRepository.uploadAvatar(tempFile)

                result.fold(
                    onSuccess = { newAvatarUrl ->
                        _state.update {
                            // The new URL replaces the shown avatar only after the repository
                            // reports success.
                            it.copy(isUploadingAvatar = false, avatarUrl = newAvatarUrl)
                        }
                        _effects.send(EditProfileEffect.ShowSuccess(context.getString(R.string.profile_msg_avatar_updated)))
                    },
                    onFailure = { error ->
                        Log.e("EditProfile", "Avatar upload failed", error)
                        _state.update {
                            // A failed result sets the error in state but, unlike a save failure,
                            // sends no ShowError effect.
                            it.copy(isUploadingAvatar = false, error = error.message)
                        }
                    },
                )
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope stops the coroutine instead of being
                // recorded as an upload error. The finally block still deletes the file.
                throw e
            } catch (e: Exception) {
                Log.e("EditProfile", "Avatar upload error", e)
                // Read or copy failures, and exceptions thrown by the repository, end up here with
                // the same state reset as a failed result.
                _state.update { it.copy(isUploadingAvatar = false, error = e.message) }
            } finally {
                // Clean up temp file
                tempFile.delete()
            }
        }
    }
}
