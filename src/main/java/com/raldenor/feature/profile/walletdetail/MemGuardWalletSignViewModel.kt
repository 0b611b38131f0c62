/*
 * Drives the wallet-signing panel by resolving the verified actor, opening a session stamped with
 * an epoch, asking the coordinator to recover any pending intent, and mapping each resulting
 * WalletSignStep onto a panel state. User input arrives through onAction, which runs only while in
 * the foreground and when the current state accepts the action. Prepare, confirm and outcome
 * checks run as non-cancellable mutations through runAction, and a load always waits for a running
 * mutation first. Every asynchronous path rechecks isCurrent after each suspension, so a
 * backgrounded, reloaded or re-authenticated session never writes state. Address and signature
 * drafts survive reloads only while the verified actor stays the same.
 */
package com.raldenor.feature.profile.walletdetail

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.raldenor.core.common.result.Result
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.data.integrity.UserIntegrityHelper
import com.raldenor.data.repository.auth.AuthRepositoryImpl
import com.raldenor.domain.referral.repository.ReferralRepository
import com.raldenor.feature.profile.component.MemGuardWalletSignPanelAction
import com.raldenor.feature.profile.component.MemGuardWalletSignPanelState
import com.raldenor.feature.profile.component.accepts
import com.raldenor.feature.profile.data.MemGuardWalletSignEnvelope
import com.raldenor.feature.profile.data.MemGuardWalletSignWireConfirmation
import com.raldenor.feature.profile.data.MemGuardWalletSignWireIntent
import com.raldenor.feature.profile.data.MemGuardWalletSignWrite
import com.raldenor.feature.profile.data.TokenApi
import com.raldenor.feature.profile.data.decodeAlreadySignedNoEffect
import com.raldenor.feature.profile.data.decodeDirectWriteRefusal
import com.raldenor.feature.profile.data.decodeMemGuardWalletSignEnvelope
import com.raldenor.feature.profile.data.decodePrepareDeviceUnavailableNoEffect
import com.raldenor.feature.profile.data.newMemGuardWalletPrepareKey
import com.raldenor.shared.localizedresources.R
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Decode a wallet-sign reply. A success reply is decoded as an envelope. A non-success reply to a
 * read yields null; a non-success reply to a direct write is decoded from its JSON error body as
 * the write's no-effect envelope when the status matches the write's no-effect status, otherwise
 * as a refusal.
 */
fun Response<JsonObject>.decodeWalletSignTransportReply(
    identity: WalletSignIntentIdentity,
    confirmationReserved: Boolean,
    directWrite: MemGuardWalletSignWrite? = null,
): MemGuardWalletSignEnvelope? {
    // A read (no directWrite) just closes the error body and yields null; a direct write goes on
    // to decode its error body.
    if (!isSuccessful) {
        if (directWrite == null) {
            errorBody()?.close()
            return null
        }
        // Unparseable or non-object error bodies are treated as absent.
        val body = errorBody()?.use { error ->
            runCatching { JsonParser.parseReader(error.charStream()) }.getOrNull()
                ?.takeIf { it.isJsonObject }
                ?.asJsonObject
        }
        // Only a status equal to the write's no-effect status is tried as a no-effect envelope;
        // any other status, or a no-effect decode that yields null, falls through to the refusal
        // at the return.
        val noEffect: MemGuardWalletSignEnvelope? = if (code() == directWrite.noEffectStatus) {
            when (directWrite) {
                MemGuardWalletSignWrite.Prepare -> decodePrepareDeviceUnavailableNoEffect(body, identity)
                MemGuardWalletSignWrite.Confirm -> decodeAlreadySignedNoEffect(body, identity)
            }
        } else {
            null
        }
        return noEffect ?: decodeDirectWriteRefusal(code(), body, identity)
    }
    // Success replies pass the status code and the parsed body to the envelope decoder.
    return decodeMemGuardWalletSignEnvelope(code(), body(), identity, confirmationReserved)
}

@HiltViewModel
class MemGuardWalletSignViewModel @Inject constructor(
    private val tokenApi: TokenApi,
    integrity: UserIntegrityHelper,
    private val referral: ReferralRepository,
    private val auth: AuthRepositoryImpl,
    preferences: UserPreferences,
) : ViewModel() {
    /**
     * LoadingWallet is also the state restored whenever a session is dropped or a load starts.
     */
    private val mutableState = MutableStateFlow<MemGuardWalletSignPanelState>(
        MemGuardWalletSignPanelState.LoadingWallet,
    )
    val state = mutableState.asStateFlow()

    /**
     * currentSession falls back to writer, so while a mutation's action runs, the coordinator
     * still sees the writing session even after backgrounding has cleared owner.
     */
    private val coordinator = MemGuardWalletSignCoordinator(
        transport = RetrofitWalletSignTransport(tokenApi, integrity, referral, auth),
        readPending = preferences::readPendingMemGuardWalletSign,
        compareAndSet = preferences::compareAndSetPendingMemGuardWalletSign,
        currentSession = { owner ?: writer },
        readActiveBscAddress = ::readActiveBscAddress,
    )
    /**
     * work is the cancellable load job; mutation is the NonCancellable write job that loadSession
     * waits on before reading anything.
     */
    private var work: Job? = null
    private var mutation: Job? = null
    private var owner: WalletSignSession? = null
    private var writer: WalletSignSession? = null
    /**
     * An intent-clearing step that finished after its session was superseded, keyed by actor; the
     * next loadSession consumes it once.
     */
    private var lateStep: Pair<String, WalletSignStep>? = null
    /**
     * Raised by every load, background and clear; a session is current only while its own epoch
     * still equals this value.
     */
    private var epoch = 0L
    private var foreground = false
    /**
     * The challenge last shown; buildConfirmation needs it, and most steps clear it.
     */
    private var prepared: WalletSignStep.Challenge? = null
    private var draftAddress = ""
    private var draftSignature = ""
    private var draftChallengeId: String? = null
    /**
     * The actor the drafts belong to; loading a different actor wipes them.
     */
    private var draftActor: String? = null

    /**
     * Repeated calls are ignored, so only the first foreground transition starts a load.
     */
    fun onForeground() {
        if (foreground) return
        foreground = true
        loadSession()
    }

    /**
     * Raising the epoch and clearing owner makes every in-flight path stale; the load is
     * cancelled, but a NonCancellable mutation keeps running, and drafts are kept for the same
     * actor.
     */
    fun onBackground() {
        if (!foreground) return
        foreground = false
        epoch += 1
        owner = null
        work?.cancel()
        prepared = null
        mutableState.value = MemGuardWalletSignPanelState.LoadingWallet
    }

    /**
     * Same invalidation as backgrounding; a running mutation is not cancelled.
     */
    override fun onCleared() {
        foreground = false
        epoch += 1
        owner = null
        work?.cancel()
    }

    fun onAction(action: MemGuardWalletSignPanelAction) {
        val current = mutableState.value
        if (!foreground || !current.accepts(action)) return
        when (action) {
            MemGuardWalletSignPanelAction.ReloadWallet -> {
                // Leaving these two states drops the address and signature drafts, so the reload
                // starts from a blank form.
                if (current == MemGuardWalletSignPanelState.DifferentActiveAddress || current == MemGuardWalletSignPanelState.SignInRequired) {
                    draftAddress = ""
                    forgetSignature()
                }
                loadSession()
            }
            MemGuardWalletSignPanelAction.CheckOutcome -> checkOutcome()
            // These actions cause no state change in this view model.
            MemGuardWalletSignPanelAction.OpenWalletChange,
            MemGuardWalletSignPanelAction.OpenSignIn,
            MemGuardWalletSignPanelAction.ReturnToPurchase,
            -> Unit
            is MemGuardWalletSignPanelAction.AddressChanged -> {
                val address = current as? MemGuardWalletSignPanelState.Address ?: return
                draftAddress = action.value
                mutableState.value = address.copy(
                    value = action.value,
                    canRequest = validAddress(action.value),
                    error = null,
                    notice = null,
                )
            }
            MemGuardWalletSignPanelAction.GetMessage -> requestMessage(current)
            is MemGuardWalletSignPanelAction.SignatureChanged -> {
                val message = current as? MemGuardWalletSignPanelState.Message ?: return
                draftSignature = action.value
                // Records which challenge the signature was typed for, so showStep restores it
                // only for that same challenge.
                draftChallengeId = prepared?.message?.challengeId
                mutableState.value = message.copy(
                    signature = action.value,
                    canConfirm = buildConfirmation(action.value) != null,
                    error = null,
                    notice = null,
                )
            }
            MemGuardWalletSignPanelAction.Confirm -> {
                val message = current as? MemGuardWalletSignPanelState.Message ?: return
                val session = owner ?: return
                // Confirm is silently ignored when no matching confirmation can be built.
                val confirmation = buildConfirmation(message.signature) ?: return
                runAction(session, current, MemGuardWalletSignPanelState.Confirming) {
                    coordinator.confirm(session, confirmation)
                }
            }
        }
    }

    /**
     * Each call bumps the epoch, so an older load that resumes sees a mismatch and returns. For
     * example, two quick reloads set epoch 4 and then 5, and the first job stops at 5 != 4. The
     * wait on mutation lets recover see a write's finished result.
     */
    private fun loadSession() {
        work?.cancel()
        val request = epoch + 1
        epoch = request
        owner = null
        prepared = null
        mutableState.value = MemGuardWalletSignPanelState.LoadingWallet
        work = viewModelScope.launch {
            mutation?.join()
            if (!foreground || epoch != request) return@launch
            val actor = verifiedActor()
            if (!foreground || epoch != request) return@launch
            if (actor == null) {
                mutableState.value = MemGuardWalletSignPanelState.WalletReadError
                return@launch
            }
            if (draftActor != actor) {
                clearDrafts()
                draftActor = actor
            }
            // The stored late step is used only for the same actor and is discarded either way;
            // otherwise the coordinator recovers from storage.
            val restored = lateStep?.takeIf { it.first == actor }?.second
            lateStep = null
            val session = WalletSignSession(actor, request)
            owner = session
            showStep(session, restored ?: coordinator.recover(session), MemGuardWalletSignPanelState.LoadingWallet)
        }
    }

    private fun checkOutcome() {
        val session = owner ?: return
        runAction(session, mutableState.value, MemGuardWalletSignPanelState.CheckingOutcome(true)) {
            coordinator.recover(session)
        }
    }

    /**
     * The address draft is captured before the action starts. From a non-Address state, the active
     * wallet is re-read, and a non-empty address that differs (ignoring case) aborts; an empty
     * active address means the form is editable.
     */
    private fun requestMessage(current: MemGuardWalletSignPanelState) {
        val session = owner ?: return
        val address = draftAddress
        runAction(session, current, MemGuardWalletSignPanelState.RequestingMessage) {
            val editable = when (current) {
                is MemGuardWalletSignPanelState.Address -> current.editable
                else -> {
                    val activeAddress = readActiveBscAddress(session) ?: return@runAction WalletSignStep.WalletReadUnavailable
                    if (activeAddress.isNotEmpty() && !activeAddress.equals(address, ignoreCase = true)) {
                        return@runAction WalletSignStep.ActiveAddressChanged
                    }
                    activeAddress.isEmpty()
                }
            }
            // The license read must belong to the session actor and finish within
            // prepareAdmissionMs. For example, starting at 10_000 ms and returning at 100_000 ms
            // gives 90_000 ≥ 90_000, so the step is WalletReadUnavailable.
            val startedAt = SystemClock.elapsedRealtime()
            val snapshot = referral.getMemGuardLicenses().getOrNull()
            if (!isCurrent(session)) return@runAction WalletSignStep.Superseded
            if (snapshot == null || snapshot.userId != session.actorUserId || SystemClock.elapsedRealtime() - startedAt >= prepareAdmissionMs) {
                return@runAction WalletSignStep.WalletReadUnavailable
            }
            // The prepare key is seeded from the server's clock in the snapshot, not from the
            // device clock.
            val serverNow = runCatching { Instant.parse(snapshot.serverNow) }.getOrNull()
                ?: return@runAction WalletSignStep.WalletReadUnavailable
            val key = newMemGuardWalletPrepareKey(serverNow)
                ?: return@runAction WalletSignStep.WalletReadUnavailable
            // Expected and current actor are both the session actor, which was re-verified at the
            // start of runAction.
            val intent = MemGuardWalletSignWireIntent.create(
                expectedActorUserId = session.actorUserId,
                currentActorUserId = session.actorUserId,
                clientIntentId = key,
                addressInput = address,
            ) ?: return@runAction WalletSignStep.WalletReadUnavailable
            coordinator.prepare(session, intent, editable)
        }
    }

    /**
     * Rebuilds the intent from the stored pending record and requires both fingerprints to match
     * it; any mismatch returns null, which disables Confirm.
     */
    private fun buildConfirmation(signature: String): MemGuardWalletSignWireConfirmation? {
        val session = owner ?: return null
        val challenge = prepared ?: return null
        val pending = challenge.pending
        val intent = MemGuardWalletSignWireIntent.create(
            expectedActorUserId = session.actorUserId,
            currentActorUserId = session.actorUserId,
            clientIntentId = pending.clientIntentId,
            addressInput = pending.address,
        ) ?: return null
        if (intent.addressFingerprint != pending.addressFingerprint || intent.prepareFingerprint != pending.bodyFingerprint) return null
        return intent.confirm(
            currentActorUserId = session.actorUserId,
            challengeId = challenge.message.challengeId,
            signatureInput = signature,
        )
    }

    /**
     * Refuses to start while the session is stale or a load or mutation is active. The launch is
     * NonCancellable, so a started write finishes even after backgrounding. The actor is
     * re-verified first, and a mismatch wipes the session and drafts.
     */
    private fun runAction(
        session: WalletSignSession,
        before: MemGuardWalletSignPanelState,
        working: MemGuardWalletSignPanelState,
        action: suspend () -> WalletSignStep,
    ) {
        if (!isCurrent(session) || work?.isActive == true || mutation?.isActive == true) return
        mutableState.value = working
        mutation = viewModelScope.launch(NonCancellable) {
            val current = verifiedActor()
            if (!isCurrent(session)) return@launch
            if (current != session.actorUserId) {
                owner = null
                prepared = null
                clearDrafts()
                mutableState.value = MemGuardWalletSignPanelState.WalletReadError
                return@launch
            }
            // writer is set only while the action runs and is cleared in finally, even when the
            // action throws.
            writer = session
            val step = try {
                action()
            } finally {
                writer = null
            }
            // A current session shows the step relative to the pre-action state; a stale one keeps
            // only intent-clearing outcomes for later.
            if (isCurrent(session)) {
                showStep(session, step, before)
            } else if (step.clearedTheIntent()) {
                // Kept so the next session of the same actor still shows this outcome.
                lateStep = session.actorUserId to step
            }
        }
    }

    /**
     * These steps are the outcomes saved in lateStep when their session is no longer current.
     */
    private fun WalletSignStep.clearedTheIntent() =
        this is WalletSignStep.Rejected ||
            this is WalletSignStep.PreparationExpired ||
            this == WalletSignStep.DeviceRejected ||
            this == WalletSignStep.Confirmed ||
            this == WalletSignStep.AlreadyConfirmed ||
            this == WalletSignStep.SignInRequired

    /**
     * Maps one step to panel state and draft changes; nothing is written unless the session is
     * still current.
     */
    private suspend fun showStep(
        session: WalletSignSession,
        step: WalletSignStep,
        before: MemGuardWalletSignPanelState,
    ) {
        if (!isCurrent(session)) return
        when (step) {
            WalletSignStep.Superseded -> Unit
            // Busy keeps the previous state, except during the initial load, where it shows a
            // non-active outcome check.
            WalletSignStep.Busy -> mutableState.value = when (before) {
                MemGuardWalletSignPanelState.LoadingWallet -> MemGuardWalletSignPanelState.CheckingOutcome(false)
                else -> before
            }
            // The form stays on screen with a device error; from any other state, the address form
            // is reloaded with that error.
            WalletSignStep.DeviceCheckUnavailable -> when (before) {
                is MemGuardWalletSignPanelState.Address -> mutableState.value = before.copy(
                    error = R.string.memguard_wallet_sign_device_error,
                )
                is MemGuardWalletSignPanelState.Message -> mutableState.value = before.copy(
                    error = R.string.memguard_wallet_sign_device_error,
                )
                else -> loadWalletAddress(session, R.string.memguard_wallet_sign_device_error)
            }
            WalletSignStep.DeviceRejected -> {
                prepared = null
                loadWalletAddress(session, R.string.memguard_wallet_sign_device_error)
            }
            // Enabled flags are recomputed; only the message form gets the refreshed notice.
            WalletSignStep.SessionRefreshed -> mutableState.value = when (val state = before) {
                is MemGuardWalletSignPanelState.Message -> state.copy(
                    canConfirm = buildConfirmation(state.signature) != null,
                    error = null,
                    notice = R.string.memguard_license_session_refreshed,
                )
                is MemGuardWalletSignPanelState.Address -> state.copy(
                    canRequest = validAddress(state.value),
                    error = null,
                    notice = null,
                )
                else -> before
            }
            WalletSignStep.SessionUnverified -> {
                prepared = null
                mutableState.value = MemGuardWalletSignPanelState.WalletReadError
            }
            // Dropping owner means later actions are ignored until a reload opens a new session.
            WalletSignStep.SignInRequired -> {
                prepared = null
                owner = null
                clearDrafts()
                mutableState.value = MemGuardWalletSignPanelState.SignInRequired
            }
            WalletSignStep.StorageUnavailable -> {
                prepared = null
                mutableState.value = MemGuardWalletSignPanelState.CheckingOutcome(
                    false,
                    R.string.memguard_wallet_sign_storage_error,
                )
            }
            // With nothing pending, the panel falls back to the address form.
            WalletSignStep.NoPendingIntent -> loadWalletAddress(session)
            WalletSignStep.CheckOriginal -> {
                prepared = null
                mutableState.value = MemGuardWalletSignPanelState.CheckingOutcome(false)
            }
            WalletSignStep.WalletReadUnavailable -> {
                prepared = null
                mutableState.value = MemGuardWalletSignPanelState.WalletReadError
            }
            is WalletSignStep.PreparationExpired -> {
                prepared = null
                draftAddress = step.address
                mutableState.value = MemGuardWalletSignPanelState.PreparationExpired
            }
            // The stale address and signature are dropped before asking the user to reload.
            WalletSignStep.ActiveAddressChanged -> {
                prepared = null
                draftAddress = ""
                forgetSignature()
                mutableState.value = MemGuardWalletSignPanelState.DifferentActiveAddress
            }
            WalletSignStep.Confirmed,
            WalletSignStep.AlreadyConfirmed,
            -> {
                prepared = null
                mutableState.value = MemGuardWalletSignPanelState.Confirmed
            }
            is WalletSignStep.Rejected -> {
                prepared = null
                draftAddress = step.address
                // Only the reason "challenge_expired" shows Expired; any other reason returns to
                // the address form with a rejection error, keeping the address.
                if (step.reason == "challenge_expired") {
                    mutableState.value = MemGuardWalletSignPanelState.Expired
                } else {
                    loadWalletAddress(session, R.string.memguard_wallet_sign_rejected)
                }
            }
            is WalletSignStep.Challenge -> {
                prepared = step
                draftAddress = step.pending.address
                // A typed signature is restored only when it was entered for this exact challenge
                // id.
                val signature = if (draftChallengeId == step.message.challengeId) draftSignature else ""
                mutableState.value = MemGuardWalletSignPanelState.Message(
                    text = step.message.message,
                    signature = signature,
                    canConfirm = buildConfirmation(signature) != null,
                )
            }
        }
    }

    /**
     * A null read shows WalletReadError. A non-empty active address that differs from a non-empty
     * draft shows DifferentActiveAddress. Otherwise an empty active address gives an editable form
     * with the draft, and a set one replaces the draft. For example, active 0xAB… and draft 0xab…
     * count as equal, and the draft becomes 0xAB….
     */
    private suspend fun loadWalletAddress(session: WalletSignSession, error: Int? = null) {
        val address = readActiveBscAddress(session)
        if (!isCurrent(session)) return
        if (address == null) {
            mutableState.value = MemGuardWalletSignPanelState.WalletReadError
            return
        }
        if (address.isNotEmpty() && draftAddress.isNotEmpty() && !address.equals(draftAddress, ignoreCase = true)) {
            forgetSignature()
            mutableState.value = MemGuardWalletSignPanelState.DifferentActiveAddress
            return
        }
        val editable = address.isEmpty()
        if (!editable) draftAddress = address
        mutableState.value = MemGuardWalletSignPanelState.Address(
            value = draftAddress,
            editable = editable,
            canRequest = validAddress(draftAddress),
            error = error,
        )
    }

    private fun forgetSignature() {
        draftSignature = ""
        draftChallengeId = null
    }

    private fun clearDrafts() {
        draftAddress = ""
        draftSignature = ""
        draftChallengeId = null
        draftActor = null
    }

    /**
     * Network failures and non-success replies become null, while cancellation is rethrown. After
     * the reply, the actor is re-verified, and a different actor wipes the session.
     */
    private suspend fun readActiveBscAddress(session: WalletSignSession): String? {
        val response = try {
            val reply = tokenApi.getWalletAddress()
            if (reply.isSuccessful) {
                reply.body()
            } else {
                reply.errorBody()?.close()
                null
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            null
        }
        if (!isCurrent(session)) return null
        val current = verifiedActor()
        if (!isCurrent(session)) return null
        if (current != session.actorUserId) {
            owner = null
            prepared = null
            clearDrafts()
            mutableState.value = MemGuardWalletSignPanelState.WalletReadError
            return null
        }
        // An empty address means no wallet is set; otherwise only a valid BSC address is accepted.
        return response?.address?.trim()?.takeIf { it.isEmpty() || (response.chain == "bsc" && validAddress(it)) }
    }

    /**
     * All three must hold: foreground, the same session object as owner, and an unchanged epoch.
     */
    private fun isCurrent(session: WalletSignSession) = foreground && owner == session && epoch == session.epoch

    /**
     * Errors and loading map to null, which callers treat as a mismatched actor.
     */
    private suspend fun verifiedActor(): String? = when (val result = auth.getVerifiedActorId()) {
        is Result.Success -> result.data
        is Result.Error, Result.Loading -> null
    }

    /**
     * Valid means "0x" followed by exactly 40 hex digits of either case, after trimming.
     */
    private fun validAddress(address: String) = addressPattern.matches(address.trim())

    private companion object {
        // Upper bound, in milliseconds, for the license read that precedes a prepare.
        const val prepareAdmissionMs = 90_000L
        val addressPattern = Regex("0x[0-9a-fA-F]{40}")
    }
}
