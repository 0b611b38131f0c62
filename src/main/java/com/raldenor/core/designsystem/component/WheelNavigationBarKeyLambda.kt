/*
 * Turns an (index, item) key function into an index-only key by reading items[index].
 */
package com.raldenor.core.designsystem.component

class WheelNavigationBarKeyLambda(
    val key: (Int, WheelNavItem) -> Any,
    val items: List<WheelNavItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
