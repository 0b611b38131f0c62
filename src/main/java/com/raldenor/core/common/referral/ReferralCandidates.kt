package com.raldenor.core.common.referral

import android.net.Uri

/**
 * Up to two referral codes: the primary one and a fallback the server may use when the primary
 * is not accepted. Codes are trimmed; blank codes, codes with whitespace inside and codes longer
 * than MAX_CODE_LENGTH are dropped, and a fallback equal to the primary is dropped.
 */
data class ReferralCandidates(
    val primary: String?,
    val fallback: String?,
) {
    fun isEmpty(): Boolean = primary == null

    fun isNotEmpty(): Boolean = !isEmpty()

    fun toList(): List<String> = listOfNotNull(primary, fallback)

    /**
     * The newest incoming code becomes the primary and the code it replaces becomes the fallback.
     */
    fun merge(incoming: Iterable<String>): ReferralCandidates =
        incoming.fold(this) { acc, code ->
            val clean = clean(code) ?: return@fold acc
            if (clean == acc.primary) acc else of(clean, acc.primary)
        }

    /** Join link carrying the primary code, in the form the app's deep-link handler reads. */
    fun transferUrl(): String = if (primary == null) JOIN_URL else "$JOIN_URL?ref=${Uri.encode(primary)}"

    companion object {
        private const val MAX_CODE_LENGTH = 64
        private const val JOIN_URL = "raldenor://join"

        fun of(primary: String?, fallback: String? = null): ReferralCandidates {
            val codes = listOfNotNull(clean(primary), clean(fallback)).distinct()
            return ReferralCandidates(codes.getOrNull(0), codes.getOrNull(1))
        }

        fun from(codes: List<String>): ReferralCandidates = of(codes.getOrNull(0), codes.getOrNull(1))

        private fun clean(code: String?): String? =
            code?.trim()?.takeIf { it.isNotEmpty() && it.length <= MAX_CODE_LENGTH && it.none(Char::isWhitespace) }
    }
}
