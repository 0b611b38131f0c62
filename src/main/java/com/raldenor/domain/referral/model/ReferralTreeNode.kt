/*
 * Models one node of a referral tree; each node nests its loaded children, so a subtree is one
 * immutable value.
 */
package com.raldenor.domain.referral.model

import java.math.BigDecimal
import java.time.Instant

/**
 * Represents a node in the referral (team) tree
 */
data class ReferralTreeNode(
    val id: String,
    val userId: String,
    val nickname: String,
    val level: Int,
    val parentId: String?,
    val children: List<ReferralTreeNode> = emptyList(),
    val directReferrals: Int = 0,
    val totalTeamSize: Int = 0,
    val totalEarnings: BigDecimal = BigDecimal.ZERO,
    val monthlyEarnings: BigDecimal = BigDecimal.ZERO,
    val status: ReferralNodeStatus = ReferralNodeStatus.ACTIVE,
    val joinedAt: Instant? = null,
    val lastActiveAt: Instant? = null,
    val hasMoreChildren: Boolean = false  // Indicates if there are more children to load
) {
    /**
     * Only a node without a parentId counts as root.
     */
    val isRoot: Boolean get() = parentId == null
    /**
     * Stays true with an empty children list when directReferrals is positive, e.g. unloaded
     * children with directReferrals = 3.
     */
    val hasChildren: Boolean get() = children.isNotEmpty() || directReferrals > 0
}
