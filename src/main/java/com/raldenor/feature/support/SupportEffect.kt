/*
 * Defines one-shot UI events: three navigation targets and a snackbar carrying a string resource
 * id.
 */
package com.raldenor.feature.support

import androidx.annotation.StringRes

/**
 * ✅ EFFECT (single-shot, for UI events)
 */
sealed class SupportEffect {
    data object NavigateToChat : SupportEffect()
    data object NavigateToTickets : SupportEffect()
    data object NavigateToHelpCenter : SupportEffect()
    /**
     * The resource id becomes text only when the effect is handled.
     */
    data class ShowSnackbar(@StringRes val messageRes: Int) : SupportEffect()
}
