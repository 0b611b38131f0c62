/*
 * Sealed set of one-off admin screen events, so a `when` over them can be exhaustive; the object
 * variants carry no data, while the others carry a message, a dialog or an id.
 */
package com.raldenor.feature.admin

sealed class AdminEffect {
    data class ShowError(val message: String) : AdminEffect()
    data class ShowSuccess(val message: String) : AdminEffect()
    data object NavigateBack : AdminEffect()
    data object AccessDenied : AdminEffect()
    /**
     * The confirm action travels as a lambda, and data class equality compares it by reference.
     */
    data class ShowConfirmDialog(
        val title: String,
        val message: String,
        val onConfirm: () -> Unit
    ) : AdminEffect()
    data object MessageSent : AdminEffect()
    data class ShowUserDetails(val userId: String) : AdminEffect()
    data class ShowNodeDetails(val nodeId: String) : AdminEffect()
    data class ShowTaskDetails(val taskId: String) : AdminEffect()
}
