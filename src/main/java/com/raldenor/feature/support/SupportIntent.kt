/*
 * Lists the user actions the support screen sends; each one is a payload-free singleton object.
 */
package com.raldenor.feature.support

/**
 * ✅ INTENT (user actions)
 */
sealed class SupportIntent {
    data object LoadData : SupportIntent()
    data object NavigateToChat : SupportIntent()
    data object NavigateToTickets : SupportIntent()
    data object NavigateToHelpCenter : SupportIntent()
    data object ClearError : SupportIntent()
}
