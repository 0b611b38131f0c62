/*
 * Holds the screen's current role choice and loading and error status.
 */
package com.raldenor.feature.auth.roleselection

import com.raldenor.core.data.datastore.NodeMode

data class RoleSelectionState(
    val selectedMode: NodeMode = NodeMode.NETWORK_PROVIDER,
    val isLoading: Boolean = false,
    val isModeSelectedByUser: Boolean = false,
    val syncError: String? = null,
)
