package com.raldenor.feature.referral.tree

import androidx.compose.ui.geometry.Offset

/**
 * Sealed, so every intent is declared in this module and package, and a `when` expression over
 * ReferralTreeIntent with no else branch stops compiling when a new intent is added here.
 */
sealed interface ReferralTreeIntent {

    /** Select a node in the tree */
    data class SelectNode(val node: TreeNodeData) : ReferralTreeIntent

    /** Switch the tree view mode */
    data class SetViewMode(val mode: TreeViewMode) : ReferralTreeIntent

    /** Expand/collapse a node in the hierarchy tree */
    data class ToggleNode(val nodeId: String) : ReferralTreeIntent
    /**
     * Each is a data class holding only the id, so two intents for the same node compare equal.
     */
    data class ExpandNode(val nodeId: String) : ReferralTreeIntent
    data class CollapseNode(val nodeId: String) : ReferralTreeIntent

    /** Load children nodes for a specific node */
    data class LoadChildren(val nodeId: String) : ReferralTreeIntent

    /** Refresh the current tree */
    data object Refresh : ReferralTreeIntent

    /** Reset zoom/pan to default */
    data object ResetView : ReferralTreeIntent

    /** Update zoom level */
    data class UpdateZoom(val scale: Float) : ReferralTreeIntent

    /** Update pan offset */
    data class UpdateOffset(val offset: Offset) : ReferralTreeIntent

    /** Load tree data */
    data object LoadTree : ReferralTreeIntent

    /** Dismiss popup */
    data object DismissPopup : ReferralTreeIntent

    /** Confirm sell auction */
    data class ConfirmSellAuction(val targetUserId: String, val startPricePnode: Double) : ReferralTreeIntent

    /** Navigate to a node */
    data class NavigateToNode(val nodeId: String) : ReferralTreeIntent

    /** Write message to a node's user */
    data class WriteMessage(val node: TreeNodeData) : ReferralTreeIntent
}
