package com.raldenor.feature.referral.tree

import com.raldenor.domain.referral.model.ReferralNodeStatus
import com.raldenor.domain.referral.model.ReferralTreeNode

/**
 * 将推荐树节点递归转换为界面节点数据
 */
private fun ReferralTreeNode.toTreeNodeData(): TreeNodeData {
    // Recursion converts the whole subtree and keeps child order. Its depth equals the tree's
    // depth.
    return TreeNodeData(
        id = id,
        userId = userId,
        nickname = nickname,
        level = level,
        parentId = parentId,
        children = children.map { it.toTreeNodeData() },
        directReferrals = directReferrals,
        totalTeamSize = totalTeamSize,
        totalEarnings = totalEarnings,
        monthlyEarnings = monthlyEarnings,
        status = when (status) {
            // This when has no else branch, so a new ReferralNodeStatus value stops this file
            // compiling until it is mapped.
            ReferralNodeStatus.ACTIVE -> NodeStatus.ACTIVE
            ReferralNodeStatus.INACTIVE -> NodeStatus.INACTIVE
            ReferralNodeStatus.MATURED -> NodeStatus.MATURED
            ReferralNodeStatus.PENDING -> NodeStatus.PENDING
            ReferralNodeStatus.FROZEN -> NodeStatus.FROZEN
            ReferralNodeStatus.BLOCKED -> NodeStatus.BLOCKED
        },
        joinedAt = joinedAt,
        lastActiveAt = lastActiveAt
    )
}
