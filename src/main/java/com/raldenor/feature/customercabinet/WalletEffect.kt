/*
 * Sealed wallet effect type; its single case carries an Int message reference and a long flag,
 * false by default.
 */
package com.raldenor.feature.customercabinet

sealed interface WalletEffect {
  data class ShowMessage(
    val messageRes: Int,
    val long: Boolean = false
  ) : WalletEffect
}
