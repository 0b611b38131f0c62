/*
 * Builds navigation routes for the private VM screens: each screen has a pattern with a guest_id
 * placeholder and a function that puts a real id in its place.
 */
package com.raldenor.feature.privatevm

object PrivateVmRoutes {
    const val LIST = "private_vm/list"
    const val DETAILS_ARG = "guest_id"
    private const val DETAILS_BASE = "private_vm/details"
    const val DETAILS_PATTERN = "$DETAILS_BASE/{$DETAILS_ARG}"
    /**
     * For example, details("vm1") gives "private_vm/details/vm1".
     */
    fun details(guestId: String) = "$DETAILS_BASE/$guestId"

    private const val UFW_WIZARD_BASE = "private_vm/ufw/wizard"
    const val UFW_WIZARD_PATTERN = "$UFW_WIZARD_BASE/{$DETAILS_ARG}"
    fun ufwWizard(guestId: String) = "$UFW_WIZARD_BASE/$guestId"

    private const val UFW_HISTORY_BASE = "private_vm/ufw/history"
    const val UFW_HISTORY_PATTERN = "$UFW_HISTORY_BASE/{$DETAILS_ARG}"
    fun ufwHistory(guestId: String) = "$UFW_HISTORY_BASE/$guestId"
}
