/*
 * Validates wallet addresses as "0x" followed by exactly 40 hex digits of either case. The error
 * lookup checks blank, prefix, length and then characters, returning the first failing message
 * resource, or null when valid.
 */
package com.raldenor.feature.profile

object WalletAddressValidator {

    private val BSC_ADDRESS_REGEX = Regex(pattern = "^0x[a-fA-F0-9]{40}$")

    fun isValidBscAddress(address: String): Boolean = BSC_ADDRESS_REGEX.matches(input = address)

    fun getValidationErrorResId(address: String): Int? {
        return when {
            address.isBlank() -> R.string.wallet_error_enter_address
            // For example "0x12" passes the prefix check but stops at the 42-character length
            // check, before the character pattern runs.
            !address.startsWith("0x") -> R.string.wallet_error_address_must_start_0x
            address.length != 42 -> R.string.wallet_error_address_must_be_42_chars
            !BSC_ADDRESS_REGEX.matches(input = address) -> R.string.wallet_error_invalid_bsc_format
            else -> null
        }
    }
}
