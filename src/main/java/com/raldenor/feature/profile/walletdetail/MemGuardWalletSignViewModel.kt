package com.raldenor.feature.profile.walletdetail

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.raldenor.feature.profile.data.MemGuardWalletSignEnvelope
import com.raldenor.feature.profile.data.MemGuardWalletSignWrite
import com.raldenor.feature.profile.data.decodeAlreadySignedNoEffect
import com.raldenor.feature.profile.data.decodeDirectWriteRefusal
import com.raldenor.feature.profile.data.decodeMemGuardWalletSignEnvelope
import com.raldenor.feature.profile.data.decodePrepareDeviceUnavailableNoEffect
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
    if (!isSuccessful) {
        if (directWrite == null) {
            // Close the unread error body so the underlying response is released before returning
            // null.
            errorBody()?.close()
            return null
        }
        // Unparseable or non-object error bodies are treated as absent.
        val body = errorBody()?.use { error ->
            runCatching { JsonParser.parseReader(error.charStream()) }.getOrNull()
                ?.takeIf { it.isJsonObject }
                ?.asJsonObject
        }
        // Only the write's own no-effect status is tried as a no-effect envelope. If that decoder
        // returns null, the reply falls through to a refusal.
        val noEffect: MemGuardWalletSignEnvelope? = if (code() == directWrite.noEffectStatus) {
            when (directWrite) {
                MemGuardWalletSignWrite.Prepare -> decodePrepareDeviceUnavailableNoEffect(body, identity)
                MemGuardWalletSignWrite.Confirm -> decodeAlreadySignedNoEffect(body, identity)
            }
        } else {
            null
        }
        // Any other status, or a no-effect body that fails to decode, becomes a refusal built from
        // the same status and body.
        return noEffect ?: decodeDirectWriteRefusal(code(), body, identity)
    }
    // confirmationReserved only affects this success path; non-success decoding never reads it.
    return decodeMemGuardWalletSignEnvelope(code(), body(), identity, confirmationReserved)
}
