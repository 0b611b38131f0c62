/*
 * Turns a per-option key function into an index-based one by looking up the option in the list.
 */
package com.raldenor.feature.admin.tabs

/** @suppress */
public class SupportTabItemKey(private val key: Function1<SupportFilterOption, Any?>, private val items: List<SupportFilterOption>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(this.items[index])
}
