package com.raldenor.core.designsystem.component

class WheelNavigationBarContentType(val items: List<WheelNavItem>) : Function1<Int, Any?> {
    // Every item shares the default (null) content type
    override fun invoke(index: Int): Any? {
        // The lookup still throws for an out-of-range position, though its value is discarded.
        items[index]
        return null
    }
}
