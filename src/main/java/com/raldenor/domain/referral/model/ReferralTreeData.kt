package com.raldenor.domain.referral.model

/** Complete referral tree. */
data class ReferralTreeData(
    val rootNode: ReferralTreeNode,
    val totalNodes: Int,
    val maxDepth: Int,
)
