/*
 * Maps a list index to its option's content type through the given function; an index outside the
 * list throws.
 */
package com.raldenor.feature.admin.tabs

/** @suppress */
public class SupportTabItemType(
    private val contentType: Function1<SupportFilterOption, Any?>,
    private val items: List<SupportFilterOption>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(this.items[index])
}
