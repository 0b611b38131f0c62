/*
 * Holds every argument of one wheel navigation item call so that invoking it with a Composer and
 * an int calls restartWheelNavItem again with the same stored values.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.runtime.Composer

class WheelNavItemRestartLambda(
    val `$item`: WheelNavItem,
    val `$selected`: Boolean,
    val `$width`: Float,
    val `$height`: Float,
    val `$selectedColor`: Long,
    val `$unselectedColor`: Long,
    val `$backgroundColor`: Long,
    val `$onClick`: () -> Unit,
    val `$index`: Int,
) : Function2<Composer, Int, Any?> {
    /**
     * The captured values go first, in field order, then the Composer and the int, and the
     * callee's result is returned unchanged.
     */
    override fun invoke(p1: Composer, p2: Int): Any? = restartWheelNavItem(
        `$item`,
        `$selected`,
        `$width`,
        `$height`,
        `$selectedColor`,
        `$unselectedColor`,
        `$backgroundColor`,
        `$onClick`,
        `$index`,
        p1,
        p2,
    )
}
