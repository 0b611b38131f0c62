/*
 * Holds the arguments of an overlay call so the call can be run again later as a (Composer, Int)
 * function.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.raldenor.core.common.model.InAppMessage

class InAppMessageOverlayLambda15(
    val message: InAppMessage,
    val flag: Boolean,
    val onPrimaryAction: () -> Unit,
    val onDismiss: () -> Unit,
    val onCancel: () -> Unit,
    val modifier: Modifier,
    val changed: Int,
    val mask: Int
) : (Composer, Int) -> Any? {
    /**
     * Forwards every stored value unchanged, plus the given composer and flags, to
     * inAppMessageOverlayLambda and returns its result.
     */
    override fun invoke(composer: Composer, flags: Int): Any? = inAppMessageOverlayLambda(message, flag, onPrimaryAction, onDismiss, onCancel, modifier, changed, mask, composer, flags)
}
