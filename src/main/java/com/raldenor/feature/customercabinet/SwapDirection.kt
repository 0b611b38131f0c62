/*
 * Models a swap as an ordered pair of asset codes, fixed to the BSC chain on both sides, and
 * converts it to and from a lowercase "from_to_to" API string. The companion object holds named
 * presets and two factories. Both factories return null instead of building a direction from blank
 * or identical assets.
 */
package com.raldenor.feature.customercabinet

import java.util.Locale

data class SwapDirection(
    val fromAsset: String,
    val toAsset: String,
) {
    val fromChain: String
        get() = "BSC"
    val toChain: String
        get() = "BSC"

    val fromLabel: String
        get() = "$fromAsset-BSC"
    val toLabel: String
        get() = "$toAsset-BSC"

    val apiValue: String
        get() = "${fromAsset.lowercase()}_to_${toAsset.lowercase()}"

    companion object {
        val PNODE_TO_USDT = SwapDirection("PNODE", "USDT")
        val PNODE_TO_BNB = SwapDirection("PNODE", "BNB")
        val PNODE_TO_PLEX = SwapDirection("PNODE", "PLEX")
        val USDT_TO_PNODE = SwapDirection("USDT", "PNODE")
        val USDT_TO_BNB = SwapDirection("USDT", "BNB")
        val USDT_TO_PLEX = SwapDirection("USDT", "PLEX")
        val BNB_TO_PNODE = SwapDirection("BNB", "PNODE")
        val BNB_TO_USDT = SwapDirection("BNB", "USDT")
        val BNB_TO_PLEX = SwapDirection("BNB", "PLEX")
        val PLEX_TO_PNODE = SwapDirection("PLEX", "PNODE")
        val PLEX_TO_USDT = SwapDirection("PLEX", "USDT")
        val PLEX_TO_BNB = SwapDirection("PLEX", "BNB")

        fun fromApiValue(value: String?): SwapDirection? {
            val parts = value?.trim()?.lowercase(Locale.ROOT).orEmpty()
            val index = parts.indexOf("_to_")
            // A null input becomes "" and gives index -1. Index 0 means the from-part is empty,
            // and the second test rejects an empty to-part. For example, "usdt_to_" has index 4,
            // and 4 + 4 >= 8, so it returns null.
            if (index <= 0 || index + 4 >= parts.length) return null

            return fromAssets(
                fromAsset = parts.substring(0, index).uppercase(Locale.ROOT),
                toAsset = parts.substring(index + 4).uppercase(Locale.ROOT),
            )
        }

        fun fromAssets(fromAsset: String, toAsset: String): SwapDirection? {
            // The equality test is case-sensitive, so "usdt" and "USDT" would count as different
            // assets. fromApiValue uppercases both sides before calling here.
            if (fromAsset.isBlank() || toAsset.isBlank() || fromAsset == toAsset) return null
            return SwapDirection(fromAsset, toAsset)
        }
    }
}
