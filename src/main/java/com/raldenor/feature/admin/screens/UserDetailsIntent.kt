/*
 * Sealed set of intents: data objects signal payload-free actions, data classes carry raw input,
 * and a when over them needs no else branch.
 */
package com.raldenor.feature.admin.screens

sealed class UserDetailsIntent {
    data object Refresh: UserDetailsIntent()
    data object GoBack: UserDetailsIntent()
    data object NavigateToInbox: UserDetailsIntent()
    data object ToggleBan: UserDetailsIntent()
    data class UpdateBanReason(val reason: String): UserDetailsIntent()
    data object SubmitUserNote: UserDetailsIntent()
    data class UpdateUserNote(val value: String): UserDetailsIntent()
    data object ShowBanDialog: UserDetailsIntent()
    data object HideBanDialog: UserDetailsIntent()
    data object ConfirmBan: UserDetailsIntent()
    data object ShowAnonymizeDialog: UserDetailsIntent()
    data object HideAnonymizeDialog: UserDetailsIntent()
    data object ConfirmAnonymize: UserDetailsIntent()
    data object ShowBalanceDialog: UserDetailsIntent()
    data object HideBalanceDialog: UserDetailsIntent()
    /**
     * The amount arrives as an unparsed String, so any numeric conversion happens wherever this
     * intent is handled.
     */
    data class UpdateBalanceAmount(val amount: String): UserDetailsIntent()
    data class UpdateBalanceReason(val reason: String): UserDetailsIntent()
    /**
     * Operation is a plain String rather than an enum, so its allowed values are not checked here.
     */
    data class UpdateBalanceOperation(val operation: String): UserDetailsIntent()
    data object SubmitBalanceChange: UserDetailsIntent()
}
