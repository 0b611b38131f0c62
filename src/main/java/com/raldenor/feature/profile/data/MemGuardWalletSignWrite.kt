/*
 * Gives each of the two write steps its own fixed status number.
 */
package com.raldenor.feature.profile.data

enum class MemGuardWalletSignWrite(
    val noEffectStatus: Int,
) {
    Prepare(noEffectStatus = 503), Confirm(noEffectStatus = 409),
}
