/*
 * Turns a per-item key function into a per-index lookup over items; an index outside items throws.
 */
package com.raldenor.feature.referral.ui

private class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
