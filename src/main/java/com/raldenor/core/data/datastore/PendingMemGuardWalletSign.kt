/*
 * Holds a pending wallet-signing record and converts it to and from a pipe-separated string. Field
 * checks run at construction, so both direct creation and decode throw on malformed values; encode
 * writes five fields plus an optional boolean.
 */
package com.raldenor.core.data.datastore

/** Pending MemGuard wallet signing record, persisted as a pipe-separated string. */
data class PendingMemGuardWalletSign(
    val clientIntentId: String,
    val challengeId: String?,
    val address: String,
    val addressFingerprint: String,
    val bodyFingerprint: String,
    val startedUnbound: Boolean? = null
) {
    init {
        require(clientIntentId.matches(identifier))
        require(challengeId == null || challengeId.matches(identifier))
        require(address.matches(canonicalAddress))
        require(addressFingerprint.matches(digest))
        require(bodyFingerprint.matches(digest))
    }
    /**
     * Returns a fixed name, so field values never appear in string output.
     */
    override fun toString() = "PendingMemGuardWalletSign"
    /**
     * A null challengeId becomes an empty field, for example "id||0x…|a…|b…|true", and decode
     * turns the empty field back into null.
     */
    internal fun encode() =
        listOf(clientIntentId, challengeId.orEmpty(), address, addressFingerprint, bodyFingerprint)
            .joinToString("|") + startedUnbound?.let { "|$it" }.orEmpty()

    companion object {
        private val identifier = Regex("[A-Za-z0-9_-]{1,128}")
        private val canonicalAddress = Regex("0x[0-9a-f]{40}")
        private val digest = Regex("[a-f0-9]{64}")

        fun decode(raw: String): PendingMemGuardWalletSign {
            // With limit 7, a stray extra pipe gives seven parts and fails the size check.
            val parts = raw.split('|', limit = 7)
            check(parts.size in 5..6) { "Invalid pending MemGuard wallet signing record" }
            // Only exact lowercase "true" or "false" is accepted.
            val startedUnbound = parts.getOrNull(5)?.let { value ->
                checkNotNull(value.toBooleanStrictOrNull()) { "Invalid initial MemGuard wallet binding" }
            }
            return PendingMemGuardWalletSign(
                parts[0], parts[1].ifEmpty { null }, parts[2], parts[3], parts[4], startedUnbound
            )
        }
    }
}
