/*
 * Sealed set of effect cases, so a when over them needs no else branch; NavigateBack carries no
 * data.
 */
package com.raldenor.feature.admin.screens

sealed class UserDetailsEffect {
    data class NavigateToInbox(val userId: String): UserDetailsEffect()
    data object NavigateBack: UserDetailsEffect()
    data class ShowSuccess(val message: String): UserDetailsEffect()
    data class ShowError(val message: String): UserDetailsEffect()
}
