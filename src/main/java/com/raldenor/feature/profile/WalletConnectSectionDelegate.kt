/*
 * Runs the wallet connect sheet of the profile screen by editing the shared ProfileState flow,
 * sending one-off events through the effects channel and calling the profile repository and user
 * preferences. Saving without a signature only stores the address as a local reference. Saving
 * with a signature takes two presses: the first asks the repository for a challenge and records it
 * with its purpose and address, and the second checks the signature and submits address, signature
 * and challenge id. Disconnecting follows the same challenge flow with the purpose "unbind". The
 * challenge fields in state are shared by both flows and are reset when the sheet opens or closes
 * and after every save or disconnect call, whether it succeeds or fails.
 */
package com.raldenor.feature.profile

import android.content.Context
import com.raldenor.core.data.datastore.UserPreferences
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Handles the wallet connect sheet: address and signature input, challenge requests,
 * saving and disconnecting the wallet.
 */
class WalletConnectSectionDelegate(
    private val state: MutableStateFlow<ProfileState>,
    private val effects: Channel<ProfileEffect>,
    private val scope: CoroutineScope,
    private val profileRepository: ProfileRepository,
    private val userPreferences: UserPreferences,
    private val context: Context,
    private val onWalletDataReload: () -> Unit,
    private val onIntent: (ProfileIntent) -> Unit
) {

    /**
     * Pre-fills the address and drops any earlier challenge, so each opening of the sheet must
     * request a new challenge before a signed save.
     */
    fun showWalletConnectSheet() {
        // The local reference address wins over the bound wallet address: a reference of "" with a
        // bound "0xAb" gives "0xAb", and with neither the input starts empty.
        val existingAddress = state.value.referenceWalletAddress.ifBlank { state.value.walletInfo?.address ?: "" }
        state.update {
            it.copy(
                showWalletConnectSheet = true,
                walletAddressInput = existingAddress,
                walletSignatureInput = "",
                walletChallengeId = null,
                walletChallengeMessage = null,
                walletChallengeExpiresAt = null,
                walletChallengePurpose = null,
                walletChallengeForAddress = null,
                walletAddressError = null
            )
        }
    }

    fun hideWalletConnectSheet() {
        state.update {
            it.copy(
                showWalletConnectSheet = false,
                walletAddressInput = "",
                walletSignatureInput = "",
                walletChallengeId = null,
                walletChallengeMessage = null,
                walletChallengeExpiresAt = null,
                walletChallengePurpose = null,
                walletChallengeForAddress = null,
                walletAddressError = null,
                walletSignatureError = null,
                isSavingWalletAddress = false
            )
        }
    }

    /**
     * Trims the text, then removes newlines and spaces, so "0xAB\n CD" becomes "0xABCD". The
     * validator runs only once the text reaches 42 characters, so a partly typed address shows no
     * error.
     */
    fun updateWalletAddressInput(address: String) {
        val cleaned = address.trim()
            .replace("\n", "")
            .replace(" ", "")
        val addressError = if (cleaned.isNotEmpty() && cleaned.length >= 42) {
            WalletAddressValidator.getValidationErrorResId(cleaned)?.let { context.getString(it) }
        } else {
            null
        }

        state.update {
            // A challenge issued for a different address no longer applies
            val shouldInvalidateChallenge =
                !it.walletChallengeForAddress.isNullOrBlank() &&
                    !cleaned.equals(it.walletChallengeForAddress, ignoreCase = true)

            it.copy(
                walletAddressInput = cleaned,
                walletAddressError = addressError,
                walletChallengeId = if (shouldInvalidateChallenge) null else it.walletChallengeId,
                walletChallengeMessage = if (shouldInvalidateChallenge) null else it.walletChallengeMessage,
                walletChallengeExpiresAt = if (shouldInvalidateChallenge) null else it.walletChallengeExpiresAt,
                walletChallengePurpose = if (shouldInvalidateChallenge) null else it.walletChallengePurpose,
                walletChallengeForAddress = if (shouldInvalidateChallenge) null else it.walletChallengeForAddress
            )
        }
    }

    /**
     * The signature is only trimmed. An empty value skips validation, so clearing the field also
     * clears its error.
     */
    fun updateWalletSignatureInput(signature: String) {
        val cleaned = signature.trim()
        val signatureError = if (cleaned.isNotEmpty()) {
            WalletSignatureValidator.getValidationErrorResId(cleaned)?.let { context.getString(it) }
        } else {
            null
        }

        state.update {
            it.copy(
                walletSignatureInput = cleaned,
                walletSignatureError = signatureError
            )
        }
    }

    /**
     * Reads both inputs from state, not from arguments. Unlike the input updater, it validates the
     * address at any length, so a short address is rejected here.
     */
    fun saveWalletAddress() {
        val address = state.value.walletAddressInput.trim()
        val signature = state.value.walletSignatureInput.trim()

        val addressError = WalletAddressValidator.getValidationErrorResId(address)?.let { context.getString(it) }
        if (addressError != null) {
            state.update { it.copy(walletAddressError = addressError) }
            return
        }

        // Without a signature the address is only stored locally as a reference
        if (signature.isBlank()) {
            // Runs in the scope because Channel.send suspends. The saving flag is set first, then
            // the preference is written, then the sheet is reset, and only then are
            // WalletAddressSaved and the toast sent, in that order.
            scope.launch {
                state.update {
                    it.copy(
                        isSavingWalletAddress = true,
                        walletAddressError = null,
                        walletSignatureError = null
                    )
                }
                userPreferences.setReferenceWalletAddress(address)
                state.update {
                    it.copy(
                        isSavingWalletAddress = false,
                        showWalletConnectSheet = false,
                        walletAddressInput = "",
                        walletSignatureInput = "",
                        walletChallengeId = null,
                        walletChallengeMessage = null,
                        walletChallengeExpiresAt = null,
                        walletChallengePurpose = null,
                        walletChallengeForAddress = null
                    )
                }
                effects.send(ProfileEffect.WalletAddressSaved)
                effects.send(ProfileEffect.ShowToast(context.getString(R.string.profile_wallet_saved)))
            }
            return
        }

        // Purpose example: with no bound wallet, or a bound "0xAB" and input "0xab", the purpose
        // is "bind"; with a bound "0xAB" and input "0xCD" it is "replace".
        val currentAddress = state.value.walletInfo?.address?.trim().orEmpty()
        val hasExistingWallet = currentAddress.isNotBlank()
        val isReplace = hasExistingWallet &&
            !currentAddress.equals(address, ignoreCase = true)
        val purpose = if (isReplace) "replace" else "bind"

        val now = Instant.now()
        // A stored challenge is reused only when all four hold: its id is non-blank, its purpose
        // matches, it was issued for this address ignoring case, and its expiry is after now. The
        // time is taken before the coroutine starts.
        val hasValidChallenge = !state.value.walletChallengeId.isNullOrBlank() &&
            state.value.walletChallengePurpose == purpose &&
            state.value.walletChallengeForAddress?.equals(address, ignoreCase = true) == true &&
            state.value.walletChallengeExpiresAt?.isAfter(now) == true

        scope.launch {
            // Without a usable challenge, this press only fetches one and returns, and the entered
            // signature is not sent. On success, the signature error field carries the prompt to
            // sign the new message, and the user must press save again. On failure, the error goes
            // to the address field, using the throwable's message or a fallback string.
            if (!hasValidChallenge) {
                state.update {
                    it.copy(
                        isSavingWalletAddress = true,
                        walletAddressError = null,
                        walletSignatureError = null
                    )
                }
                profileRepository.requestWalletChallenge(purpose).fold(
                    onSuccess = { challenge ->
                        state.update {
                            it.copy(
                                isSavingWalletAddress = false,
                                walletChallengeId = challenge.challengeId,
                                walletChallengeMessage = challenge.message,
                                walletChallengeExpiresAt = challenge.expiresAt,
                                walletChallengePurpose = purpose,
                                walletChallengeForAddress = address,
                                walletSignatureError = context.getString(R.string.profile_wallet_sign_challenge)
                            )
                        }
                        effects.send(ProfileEffect.ShowToast(context.getString(R.string.profile_wallet_challenge_created)))
                    },
                    onFailure = { throwable ->
                        state.update {
                            it.copy(
                                isSavingWalletAddress = false,
                                walletAddressError = throwable.message ?: context.getString(R.string.profile_error_challenge_failed)
                            )
                        }
                    }
                )
                return@launch
            }

            // The signature is checked only once a valid challenge exists, so the first press
            // never reports signature errors.
            val signatureError = WalletSignatureValidator.getValidationErrorResId(signature)?.let { context.getString(it) }
            if (signatureError != null) {
                state.update { it.copy(walletSignatureError = signatureError) }
                return@launch
            }

            // Read again inside the coroutine, because state may have changed since
            // hasValidChallenge was computed. Without a challenge id, a prompt is shown instead of
            // calling the repository.
            val challengeId = state.value.walletChallengeId
            if (challengeId == null) {
                state.update {
                    it.copy(
                        walletSignatureError = context.getString(R.string.profile_error_no_challenge)
                    )
                }
                return@launch
            }

            // The saving flag stays set until the repository call returns on either branch below.
            state.update {
                it.copy(
                    isSavingWalletAddress = true,
                    walletAddressError = null,
                    walletSignatureError = null
                )
            }

            // On success, the sheet closes, WalletAddressSaved and the toast are sent, and then
            // onWalletDataReload refreshes the wallet data. On failure, all challenge fields are
            // cleared, so the next save requests a new challenge instead of reusing this one.
            profileRepository.saveWalletAddress(address, signature, challengeId).fold(
                onSuccess = {
                    state.update {
                        it.copy(
                            isSavingWalletAddress = false,
                            showWalletConnectSheet = false,
                            walletAddressInput = "",
                            walletSignatureInput = "",
                            walletChallengeId = null,
                            walletChallengeMessage = null,
                            walletChallengeExpiresAt = null,
                            walletChallengePurpose = null,
                            walletChallengeForAddress = null
                        )
                    }
                    effects.send(ProfileEffect.WalletAddressSaved)
                    effects.send(ProfileEffect.ShowToast(context.getString(R.string.profile_wallet_connected)))
                    onWalletDataReload()
                },
                onFailure = { throwable ->
                    state.update {
                        it.copy(
                            isSavingWalletAddress = false,
                            walletChallengeId = null,
                            walletChallengeMessage = null,
                            walletChallengeExpiresAt = null,
                            walletChallengePurpose = null,
                            walletChallengeForAddress = null,
                            walletAddressError = throwable.message ?: context.getString(R.string.profile_error_wallet_save)
                        )
                    }
                }
            )
        }
    }

    /**
     * The clipboard text comes back through a callback in the effect and is routed through
     * onIntent as UpdateWalletAddressInput, not written to state directly.
     */
    fun pasteWalletAddress() {
        scope.launch {
            effects.send(ProfileEffect.RequestClipboardPaste { text -> onIntent(ProfileIntent.UpdateWalletAddressInput(text)) })
        }
    }

    /**
     * Uses the bound address from walletInfo, not the address input, along with the signature
     * input.
     */
    fun disconnectWallet() {
        val signature = state.value.walletSignatureInput.trim()
        val walletAddress = state.value.walletInfo?.address?.trim().orEmpty()
        // The local reference address is cleared on every call in its own coroutine, before either
        // branch below runs.
        scope.launch {
            userPreferences.clearReferenceWalletAddress()
        }

        // Without a bound wallet and signature only the local reference is removed
        if (walletAddress.isBlank() || signature.isBlank()) {
            // Local-only removal: walletInfo is copied unchanged, so a bound wallet still shows as
            // bound, and only the sheet and challenge fields are reset.
            state.update {
                it.copy(
                    showWalletConnectSheet = false,
                    walletAddressInput = "",
                    walletSignatureInput = "",
                    walletChallengeId = null,
                    walletChallengeMessage = null,
                    walletChallengeExpiresAt = null,
                    walletChallengePurpose = null,
                    walletChallengeForAddress = null,
                    walletSignatureError = null,
                    isSavingWalletAddress = false,
                    walletInfo = it.walletInfo
                )
            }
            // Launched because Channel.send suspends, while the state reset above applies at once.
            scope.launch {
                effects.send(ProfileEffect.ShowToast(context.getString(R.string.profile_wallet_address_removed)))
            }
            return
        }

        // Disconnecting always uses the "unbind" purpose, and the challenge is tied to the bound
        // wallet address. The reuse check matches the one in saveWalletAddress.
        val purpose = "unbind"
        val now = Instant.now()
        val hasValidChallenge = !state.value.walletChallengeId.isNullOrBlank() &&
            state.value.walletChallengePurpose == purpose &&
            state.value.walletChallengeForAddress?.equals(walletAddress, ignoreCase = true) == true &&
            state.value.walletChallengeExpiresAt?.isAfter(now) == true

        scope.launch {
            // As in saving, a press without a usable challenge only fetches one and returns. Here,
            // both the prompt and any failure message go to the signature error field, not the
            // address error.
            if (!hasValidChallenge) {
                state.update {
                    it.copy(
                        isSavingWalletAddress = true,
                        walletSignatureError = null
                    )
                }
                profileRepository.requestWalletChallenge(purpose).fold(
                    onSuccess = { challenge ->
                        state.update {
                            it.copy(
                                isSavingWalletAddress = false,
                                walletChallengeId = challenge.challengeId,
                                walletChallengeMessage = challenge.message,
                                walletChallengeExpiresAt = challenge.expiresAt,
                                walletChallengePurpose = purpose,
                                walletChallengeForAddress = walletAddress,
                                walletSignatureError = context.getString(R.string.profile_wallet_sign_challenge)
                            )
                        }
                        effects.send(ProfileEffect.ShowToast(context.getString(R.string.profile_wallet_disconnect_challenge_created)))
                    },
                    onFailure = { throwable ->
                        state.update {
                            it.copy(
                                isSavingWalletAddress = false,
                                walletSignatureError = throwable.message
                                    ?: context.getString(R.string.profile_error_challenge_failed)
                            )
                        }
                    }
                )
                return@launch
            }

            // Reached only with a valid challenge. An invalid signature stops the call before the
            // saving flag is set.
            val signatureError = WalletSignatureValidator.getValidationErrorResId(signature)?.let { context.getString(it) }
            if (signatureError != null) {
                state.update { it.copy(walletSignatureError = signatureError) }
                return@launch
            }

            // Re-checked inside the coroutine for the same reason as in saving, since the earlier
            // check ran before launch.
            val challengeId = state.value.walletChallengeId
            if (challengeId == null) {
                state.update {
                    it.copy(
                        walletSignatureError = context.getString(R.string.profile_error_no_challenge)
                    )
                }
                return@launch
            }

            state.update {
                it.copy(
                    isSavingWalletAddress = true,
                    walletSignatureError = null
                )
            }

            // The repository call takes only the signature and challenge id, not the address. On
            // success, walletInfo is set to null locally, then WalletDisconnected and the toast
            // are sent, and then onWalletDataReload refreshes the wallet data.
            profileRepository.disconnectWallet(signature, challengeId).fold(
                onSuccess = {
                state.update {
                    it.copy(
                        isSavingWalletAddress = false,
                        showWalletConnectSheet = false,
                        walletAddressInput = "",
                        walletSignatureInput = "",
                        walletChallengeId = null,
                        walletChallengeMessage = null,
                        walletChallengeExpiresAt = null,
                        walletChallengePurpose = null,
                        walletChallengeForAddress = null,
                        walletInfo = null
                    )
                }
                effects.send(ProfileEffect.WalletDisconnected)
                effects.send(ProfileEffect.ShowToast(context.getString(R.string.profile_wallet_disconnected)))
                onWalletDataReload()
                },
                onFailure = { throwable ->
                    state.update {
                        // Failure clears the challenge, so the next disconnect press fetches a new
                        // one, and shows the throwable's message or a fallback string in the
                        // signature error.
                        it.copy(
                            isSavingWalletAddress = false,
                            walletChallengeId = null,
                            walletChallengeMessage = null,
                            walletChallengeExpiresAt = null,
                            walletChallengePurpose = null,
                            walletChallengeForAddress = null,
                            walletSignatureError = throwable.message
                                ?: context.getString(R.string.profile_error_wallet_disconnect)
                        )
                    }
                }
            )
        }
    }

}
