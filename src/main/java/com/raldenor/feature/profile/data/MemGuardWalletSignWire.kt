/*
 * Holds the text-level rules for a signing exchange: fixed labels, patterns for a 0x-prefixed
 * 40-hex-digit address and a 130-hex-digit signature, and a time-ordered request key. Keys are
 * checked for canonical UUID form, whitespace is classified, and text is hashed to lowercase hex.
 */
package com.raldenor.feature.profile.data

import java.security.MessageDigest
import java.time.Instant
import java.util.UUID

const val MEMGUARD_WALLET_SIGN_CONTRACT = "wallet.memguard-bind.v1"

private const val PURPOSE = "memguard_bind"

private const val CHAIN = "bsc"

private const val HEX = "0123456789abcdef"

internal val addressPattern = Regex("""0x[0-9a-fA-F]{40}""")

internal val signaturePattern = Regex("""[0-9a-fA-F]{130}""")

private val zeroUuid = UUID(0L, 0L)

// Builds a UUIDv7: 48-bit millisecond timestamp, version 7, remaining bits taken from a random UUID.
fun newMemGuardWalletPrepareKey(serverTime: Instant): String? {
    val ms = runCatching { serverTime.toEpochMilli() }.getOrNull() ?: return null
    // The millisecond count must fit in the 48 bits it fills after the shift, so negative values
    // and values from 2^48 up are rejected.
    if (ms !in 0L until (1L shl 48)) return null
    val random = UUID.randomUUID()
    return UUID(
        (ms shl 16) or 0x7000L or (random.mostSignificantBits and 0x0fffL),
        random.leastSignificantBits
    ).toString()
}

internal fun isCanonicalUuid(value: String): Boolean {
    val uuid = runCatching { UUID.fromString(value) }.getOrNull() ?: return false
    // Only the lowercase, hyphenated text that toString gives back passes, so an uppercase input
    // parses but fails, and the nil UUID is refused.
    return uuid != zeroUuid && uuid.toString() == value
}

internal fun Char.isWireWhitespace(): Boolean =
    this in '\u0009'..'\u000D' || this == '\u0085' ||
        Character.isSpaceChar(this)

internal fun sha256(value: String): String =
    MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        .fold(StringBuilder(64)) { out, byte ->
            val octet = byte.toInt() and 0xff
            // High nibble first, so byte 0xAB becomes "ab" and the digest is 64 characters.
            out.append(HEX[octet ushr 4])
            out.append(HEX[octet and 0x0f])
        }
        .toString()
