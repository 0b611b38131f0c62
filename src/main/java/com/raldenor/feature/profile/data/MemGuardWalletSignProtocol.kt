/*
 * Validates JSON responses of the wallet.memguard-bind.v1 contract against the intent the client
 * expects, turns them into MemGuardWalletSignEnvelope values, and builds the prepare and confirm
 * request bodies from wire intents. Each decoder returns null for any body it does not fully
 * accept, so null means the shape was refused rather than that an error was thrown. The envelope
 * decoder checks contract, actor and intent identity first, then branches on state, using the
 * caller's confirmationReserved flag to decide which states are allowed. Shared private readers
 * accept only string primitives, canonical UUIDs that are not nil, and instants that Instant.parse
 * can read.
 */
package com.raldenor.feature.profile.data

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.raldenor.feature.profile.walletdetail.WalletSignIntentIdentity
import com.raldenor.feature.profile.walletdetail.WalletSignReadback
import java.time.Instant
import java.util.UUID

/**
 * Carries only identity and address; confirmBody starts from this object and adds to it, so both
 * requests share these three fields.
 */
internal fun MemGuardWalletSignWireIntent.prepareBody(): JsonObject {
    val body = JsonObject()
    body.addProperty("client_intent_id", clientIntentId)
    body.addProperty("expected_actor_id", actorUserId)
    body.addProperty("address", address)
    return body
}

internal fun MemGuardWalletSignWireConfirmation.confirmBody(): JsonObject {
    val body = intent.prepareBody()
    body.addProperty("challenge_id", challengeId)
    body.addProperty("signature", signature)
    // The signature type is a constant, not a value taken from the confirmation.
    body.addProperty("signature_type", "personal_sign")
    return body
}

internal fun decodeMemGuardWalletSignEnvelope(
    httpStatus: Int,
    body: JsonObject?,
    expected: WalletSignIntentIdentity,
    confirmationReserved: Boolean,
): MemGuardWalletSignEnvelope? {
    // Contract, actor and intent must all match before state is read, so a body for another user
    // or intent yields null even if it is otherwise well formed.
    if (body == null || readString(body, "contract") != "wallet.memguard-bind.v1") return null
    if (readUuid(body, "actor_user_id") != expected.actorUserId ||
        readUuid(body, "client_intent_id") != expected.clientIntentId
    ) {
        return null
    }
    return when (val state = readString(body, "state") ?: return null) {
        "challenge_ready" -> {
            // A challenge is valid only before confirmation has been reserved, and it must not
            // carry any confirmation field.
            if (confirmationReserved || body.hasAny("receipt_id", "binding_id", "accepted_at")) {
                return null
            }
            val challengeId = readUuid(body, "challenge_id") ?: return null
            // A missing, non-string or blank message rejects the whole body.
            val message = readString(body, "message")?.takeIf(String::isNotBlank) ?: return null
            // The nonce must be present, but only the message is carried on.
            readString(body, "nonce")?.takeIf(String::isNotBlank) ?: return null
            MemGuardWalletSignEnvelope.ChallengeReady(
                challengeId = challengeId,
                message = message,
                expiresAt = readInstant(body, "expires_at") ?: return null,
            )
        }
        "rejected" -> {
            // A rejected body must not carry binding or challenge payload fields; receipt_id,
            // challenge_id and other keys are still allowed here.
            if (body.hasAny(
                    "binding_id",
                    "address",
                    "chain",
                    "accepted_at",
                    "message",
                    "nonce",
                    "expires_at",
                )
            ) {
                return null
            }
            val reason = readString(body, "reason")?.takeIf(String::isNotBlank) ?: return null
            if (reason == "prepare_expired") {
                // Expiry is valid only before any confirmed server side effect and
                // carries one standalone marker. It cannot mask an accepted row.
                val strictCanonical = UUID.fromString(expected.clientIntentId)
                // For example, a 200 body whose keys are exactly these seven, with operation
                // prepare and no_effect true, for an intent id of version 7 and variant 2, decodes
                // to PreparationExpiredNoEffect. One extra key such as receipt_id, or a non-200
                // status, gives null.
                if (
                    httpStatus != 200 ||
                    confirmationReserved ||
                    strictCanonical.version() != 7 ||
                    strictCanonical.variant() != 2 ||
                    body.keySet() != setOf(
                        "contract",
                        "actor_user_id",
                        "client_intent_id",
                        "state",
                        "reason",
                        "operation",
                        "no_effect",
                    ) ||
                    readString(body, "operation") != "prepare" ||
                    body.getAsBooleanOrNull("no_effect") != true
                ) {
                    return null
                }
                return MemGuardWalletSignEnvelope.PreparationExpiredNoEffect(expected)
            }
            // Any other rejection needs a receipt_id that reads as a canonical UUID, although that
            // value is not carried into the result. Without a receipt_id only challenge_expired is
            // accepted, so reason invalid_signature with no receipt_id gives null.
            if (body.has("receipt_id")) {
                readUuid(body, "receipt_id") ?: return null
            } else if (reason != "challenge_expired") {
                return null
            }
            MemGuardWalletSignEnvelope.Terminal(
                WalletSignReadback.Rejected(expected, reason),
            )
        }
        "confirmed" -> {
            // Confirmed is accepted only after confirmation was reserved, and only when no
            // challenge or reason fields remain.
            if (!confirmationReserved ||
                body.hasAny("message", "nonce", "expires_at", "reason")
            ) {
                return null
            }
            // Every field is required, and one missing or malformed field makes the whole function
            // return null. The address must be 0x plus 40 lowercase hex digits, so a mixed-case
            // address fails, and chain must be exactly bsc.
            MemGuardWalletSignEnvelope.Terminal(
                WalletSignReadback.Confirmed(
                    intent = expected,
                    receiptId = readUuid(body, "receipt_id") ?: return null,
                    challengeId = readUuid(body, "challenge_id") ?: return null,
                    bindingId = readUuid(body, "binding_id") ?: return null,
                    address = readString(body, "address")
                        ?.takeIf(canonicalWalletAddress::matches)
                        ?: return null,
                    chain = readString(body, "chain")?.takeIf { it == "bsc" } ?: return null,
                    acceptedAt = readInstant(body, "accepted_at") ?: return null,
                ),
            )
        }
        else -> null
    }
}

/**
 * Because the key set must be equal, a body with any extra or missing key is not matched, even
 * when that key is otherwise valid.
 */
internal fun decodeAlreadySignedNoEffect(
    body: JsonObject?,
    expected: WalletSignIntentIdentity,
): MemGuardWalletSignEnvelope.AlreadySignedNoEffect? {
    // Only the closed four-field shape with the expected identity is accepted.
    if (body != null &&
        body.keySet() == setOf("contract", "error", "client_intent_id", "actor_user_id") &&
        readString(body, "contract") == "wallet.memguard-bind.v1" &&
        readString(body, "error") == "wallet_bind_already_signed" &&
        readUuid(body, "actor_user_id") == expected.actorUserId &&
        readUuid(body, "client_intent_id") == expected.clientIntentId
    ) {
        return MemGuardWalletSignEnvelope.AlreadySignedNoEffect(expected)
    }
    return null
}

internal fun decodePrepareDeviceUnavailableNoEffect(
    body: JsonObject?,
    expected: WalletSignIntentIdentity,
): MemGuardWalletSignEnvelope.PrepareDeviceUnavailableNoEffect? {
    // Six exact keys are required, and no_effect must be a JSON boolean true, so the string "true"
    // does not match.
    if (body != null &&
        body.keySet() == setOf(
            "contract",
            "error",
            "operation",
            "no_effect",
            "actor_user_id",
            "client_intent_id",
        ) &&
        readString(body, "contract") == "wallet.memguard-bind.v1" &&
        readString(body, "error") == "wallet_bind_device_unavailable" &&
        readString(body, "operation") == "prepare" &&
        body.getAsBooleanOrNull("no_effect") == true &&
        readUuid(body, "actor_user_id") == expected.actorUserId &&
        readUuid(body, "client_intent_id") == expected.clientIntentId
    ) {
        return MemGuardWalletSignEnvelope.PrepareDeviceUnavailableNoEffect(expected)
    }
    return null
}

internal fun decodeDirectWriteRefusal(
    httpStatus: Int,
    body: JsonObject?,
    expected: WalletSignIntentIdentity,
): MemGuardWalletSignEnvelope? {
    // When the body names an intent, the refusal is final only if the pair of error and status
    // appears in finalRefusals. For example, wallet_bind_address_conflict with 409 maps to
    // address_conflict, but the same error with 400 gives null.
    if (body?.has("client_intent_id") == true) {
        if (readString(body, "contract") != "wallet.memguard-bind.v1" ||
            readUuid(body, "client_intent_id") != expected.clientIntentId
        ) {
            return null
        }
        val reason = finalRefusals[readString(body, "error") to httpStatus] ?: return null
        return MemGuardWalletSignEnvelope.RejectedNoEffect(expected, reason)
    }
    val error = body?.let { readString(it, "error") }
    return when {
        // The body did not carry the intent identity, so the error code
        // alone is never mapped to a final refusal.
        httpStatus == 401 ->
            MemGuardWalletSignEnvelope.SessionRefreshRequiredNoEffect
        // Unlike decodePrepareDeviceUnavailableNoEffect, this 503 case needs only the error code,
        // with no identity or other fields.
        httpStatus == 403 ||
            (httpStatus == 503 && error == "wallet_bind_device_unavailable") ->
            MemGuardWalletSignEnvelope.DeviceRejectedNoEffect
        else -> null
    }
}

/**
 * Tests key presence only, whatever the value's type.
 */
private fun JsonObject.hasAny(vararg names: String): Boolean =
    names.any { has(it) }

/**
 * Keyed by error code and HTTP status together, so an error code counts only with its listed
 * status.
 */
private val finalRefusals = mapOf(
    ("wallet_bind_invalid_signature" to 422) to "invalid_signature",
    ("wallet_bind_address_conflict" to 409) to "address_conflict",
    ("wallet_bind_change_pending" to 409) to "change_pending",
    ("wallet_bind_actor_changed" to 409) to "actor_changed",
    ("wallet_bind_challenge_expired" to 409) to "challenge_expired",
    ("wallet_bind_actor_ineligible" to 403) to "actor_ineligible",
    ("wallet_bind_invalid_input" to 400) to "invalid_input",
)
private val canonicalWalletAddress = Regex("0x[0-9a-f]{40}")

/**
 * Returns null when the member is missing or is not a JSON boolean.
 */
private fun JsonObject.getAsBooleanOrNull(name: String): Boolean? =
    get(name)?.takeIf(JsonElement::isJsonPrimitive)?.asJsonPrimitive
        ?.takeIf(JsonPrimitive::isBoolean)?.asBoolean

/**
 * Numbers and booleans are not converted, so a numeric field reads as null.
 */
private fun readString(body: JsonObject, name: String): String? =
    body.get(name)?.takeIf(JsonElement::isJsonPrimitive)?.asJsonPrimitive
        ?.takeIf(JsonPrimitive::isString)?.asString

/**
 * Accepts only the exact lowercase canonical form. "1-2-3-4-5" parses but prints padded, an
 * uppercase UUID prints in lowercase, and the nil UUID is refused, so all three give null.
 */
private fun readUuid(body: JsonObject, name: String): String? {
    val value = readString(body, name) ?: return null
    val parsed = runCatching { UUID.fromString(value) }.getOrNull() ?: return null
    return value.takeIf { parsed != UUID(0L, 0L) && parsed.toString() == it }
}

/**
 * An unparseable instant gives null instead of throwing.
 */
private fun readInstant(body: JsonObject, name: String): Instant? =
    readString(body, name)?.let { runCatching { Instant.parse(it) }.getOrNull() }
