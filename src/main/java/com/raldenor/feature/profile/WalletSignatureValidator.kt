/*
 * Validates signatures as "0x" followed by exactly 130 hex digits. Both methods trim the input
 * first, so surrounding whitespace is accepted. The error lookup returns a message resource for
 * the first failed check, or null when valid.
 */
package com.raldenor.feature.profile

object WalletSignatureValidator {

    private val SIGNATURE_REGEX = Regex(pattern = "^0x[a-fA-F0-9]{130}$")

    fun isValidPersonalSignSignature(signature: String): Boolean {
        return SIGNATURE_REGEX.matches(input = signature.trim())
    }

    fun getValidationErrorResId(signature: String): Int? {
        val normalized = signature.trim()
        return when {
            normalized.isBlank() -> R.string.wallet_error_enter_signature
            !normalized.startsWith("0x") -> R.string.wallet_error_signature_must_start_0x
            // There is no separate length step, so a too-short or too-long value gets this format
            // error.
            !SIGNATURE_REGEX.matches(normalized) -> R.string.wallet_error_invalid_signature_format
            else -> null
        }
    }
}
