/*
 * Validates the inputs of a wallet bind prepare request and derives the signed confirm request
 * from it. create checks the actor and identifiers and lowercases the address; confirm then
 * rechecks the current actor, normalizes the signature and packages it with a fingerprint.
 * Fingerprints hash a bracketed list of quoted contract constants, phase, identity and address,
 * followed by any values specific to the phase.
 */
package com.raldenor.feature.profile.data

/** Validated prepare request; confirmations can only be built from an intent. */
internal class MemGuardWalletSignWireIntent private constructor(
    val actorUserId: String,
    val clientIntentId: String,
    val address: String,
) {
    /**
     * These getters recompute the hash on every read.
     */
    val addressFingerprint: String get() = sha256(address)
    val prepareFingerprint: String get() = digest("prepare")

    fun confirm(
        currentActorUserId: String?,
        challengeId: String,
        signatureInput: String,
    ): MemGuardWalletSignWireConfirmation? {
        // Confirmation is refused when the current actor differs from the one that created the
        // intent, including when it is now null.
        if (currentActorUserId != actorUserId || !isCanonicalUuid(challengeId)) return null
        val signature = signatureInput
            .trim(Char::isWireWhitespace)
            .removePrefix("0x")
        if (!signaturePattern.matches(signature)) return null
        // The last two characters select the recovery byte: 00 or 1b become 00, 01 or 1c become
        // 01, and anything else rejects. For example, a signature ending in 1C ends in 01 on the
        // wire.
        val recovery = when (signature.takeLast(2).lowercase()) {
            "00", "1b" -> "00"
            "01", "1c" -> "01"
            else -> return null
        }
        // The first 128 characters are lowercased, the normalized recovery byte replaces the
        // original ending, and the 0x prefix is restored.
        val wireSignature = "0x${signature.take(128).lowercase()}$recovery"
        return MemGuardWalletSignWireConfirmation(
            intent = this,
            challengeId = challengeId,
            signature = wireSignature,
            bodyFingerprint = digest("confirm", challengeId, "personal_sign", wireSignature),
        )
    }

    /**
     * Each element is wrapped in double quotes, so prepare hashes
     * ["wallet.memguard-bind.v1","memguard_bind","bsc","prepare",actor,intent,address], and
     * confirm appends the challenge id, personal_sign and the wire signature.
     */
    private fun digest(phase: String, vararg proof: String): String =
        sha256(
            (
                listOf(
                    "wallet.memguard-bind.v1",
                    "memguard_bind",
                    "bsc",
                    phase,
                    actorUserId,
                    clientIntentId,
                    address,
                ) + proof
                ).joinToString(prefix = "[", postfix = "]", separator = ",") { "\"$it\"" },
        )

    companion object {
        fun create(
            expectedActorUserId: String,
            currentActorUserId: String?,
            clientIntentId: String,
            addressInput: String,
        ): MemGuardWalletSignWireIntent? {
            // The expected actor must equal the current one and both ids must be canonical; only
            // the address is trimmed and lowercased, so the identifiers are kept as given.
            if (currentActorUserId != expectedActorUserId ||
                !isCanonicalUuid(expectedActorUserId) ||
                !isCanonicalUuid(clientIntentId)
            ) {
                return null
            }
            val address = addressInput.trim(Char::isWireWhitespace)
            if (!addressPattern.matches(address)) return null
            return MemGuardWalletSignWireIntent(
                actorUserId = expectedActorUserId,
                clientIntentId = clientIntentId,
                address = address.lowercase(),
            )
        }
    }
}
