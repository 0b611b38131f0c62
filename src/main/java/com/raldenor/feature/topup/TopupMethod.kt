/*
 * Wraps a method code. Data-class equality follows code, name returns it, and three instances are
 * predefined.
 */
package com.raldenor.feature.topup

data class TopupMethod(val code: String) {
    val name: String get() = code

    companion object {
        val USDT = TopupMethod("USDT")
        val PNODE = TopupMethod("PNODE")
        val BNB = TopupMethod("BNB")
    }
}
