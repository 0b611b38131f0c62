/*
 * Holds a node card's arguments as an object that can be called as a two-argument function, and
 * hands the same stored values to `myNodeCardLambda` on every call.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Forwards the captured arguments together with the composer to myNodeCardLambda.
class ProviderMyNodeCardKtExternalSyntheticLambda1(
    val visible: Boolean,
    val position: Int,
    val startMillis: Long,
    val endMillis: Long,
    val columnCount: Int,
    val rowCount: Int,
    val onAction: Function1<*, *>,
    val items: List<*>,
    val expanded: Boolean,
    val selectedIndex: Int,
    val ratio: Double,
    val level: Int,
    val highlighted: Boolean,
    val modifier: Modifier,
    val changed: Int,
    val changed1: Int,
    val defaultMask: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * The arguments are cast to `Composer` and `Int`, so passing any other types throws
     * `ClassCastException` before the call is made.
     */
    override fun invoke(composer: Any?, changedFlags: Any?): Any? {
        return myNodeCardLambda(
            visible, position, startMillis, endMillis, columnCount, rowCount, onAction, items, expanded,
            selectedIndex, ratio, level, highlighted, modifier, changed, changed1, defaultMask,
            composer as Composer, changedFlags as Int
        )
    }
}
