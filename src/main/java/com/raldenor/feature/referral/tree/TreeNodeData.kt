/*
 * Holds one immutable node of the referral tree for UI rendering: identity, team and earnings
 * figures, status and drawing coordinates. Child nodes nest recursively in children. The computed
 * properties derive counts and the root flag from that list and from parentId, and
 * formattedEarnings abbreviates totalEarnings for display. The companion factories build the two
 * special nodes, the root and the "load more" placeholder.
 */
package com.raldenor.feature.referral.tree

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant

/**
 * 树形节点数据 (用于 UI 渲染)
 */
data class TreeNodeData(
    val id: String,
    val userId: String,
    val nickname: String,
    val level: Int,
    val parentId: String?,
    val children: List<TreeNodeData> = emptyList(),
    val directReferrals: Int = 0,
    val totalTeamSize: Int = 0,
    val totalEarnings: BigDecimal = BigDecimal.ZERO,
    val monthlyEarnings: BigDecimal = BigDecimal.ZERO,
    val status: NodeStatus = NodeStatus.ACTIVE,
    val joinedAt: Instant? = null,
    val lastActiveAt: Instant? = null,
    // UI 渲染信息
    val x: Float = 0f,
    val y: Float = 0f,
    val isExpanded: Boolean = true
) {
    val hasChildren: Boolean get() = children.isNotEmpty()
    val childCount: Int get() = children.size
    /**
     * Walks the whole subtree on each access: every child counts as one plus its own descendants.
     * For example, a node with two children, one of which has three children, gives (0+1)+(3+1) =
     * 5.
     */
    val totalDescendants: Int get() = children.sumOf { it.totalDescendants + 1 }
    /**
     * Root is decided by parentId alone, not by level.
     */
    val isRoot: Boolean get() = parentId == null

    /**
     * 格式化收益显示
     */
    val formattedEarnings: String
        get() = when {
            // Thresholds are checked from largest down, so exactly 1,000,000 takes the M branch.
            // Dividing by a power of ten always terminates, so the unscaled divide gives an exact
            // quotient. For example, 1,250,000 becomes 1.25, and HALF_UP rounds it to "1.3M".
            totalEarnings >= BigDecimal.valueOf(1_000_000) -> {
                val millions = totalEarnings.divide(BigDecimal.valueOf(1_000_000))
                "${millions.setScale(1, RoundingMode.HALF_UP)}M"
            }
            // For example, 2,345 becomes 2.345 and shows as "2.3K". Negative totals skip both
            // branches and get two decimals.
            totalEarnings >= BigDecimal.valueOf(1_000) -> {
                val thousands = totalEarnings.divide(BigDecimal.valueOf(1_000))
                "${thousands.setScale(1, RoundingMode.HALF_UP)}K"
            }
            else -> totalEarnings.setScale(2, RoundingMode.HALF_UP).toString()
        }

    companion object {
        /**
         * 创建根节点数据
         */
        fun createRootNode(
            userId: String,
            nickname: String,
            totalEarnings: BigDecimal,
            directReferrals: Int
        ): TreeNodeData {
            // The root gets level 0 and a null parentId, so isRoot is true; its id is userId with
            // a "root_" prefix.
            return TreeNodeData(
                id = "root_$userId",
                userId = userId,
                nickname = nickname,
                level = 0,
                parentId = null,
                directReferrals = directReferrals,
                totalEarnings = totalEarnings,
                status = NodeStatus.ACTIVE
            )
        }

        /**
         * 创建"加载更多"占位节点
         */
        fun createLoadMorePlaceholder(parentId: String, level: Int): TreeNodeData {
            // The id is derived from parentId, so each parent yields at most one distinct
            // placeholder id; the PLACEHOLDER status and empty userId mark it as not a real user.
            return TreeNodeData(
                id = "load_more_$parentId",
                userId = "",
                nickname = "...",
                level = level,
                parentId = parentId,
                status = NodeStatus.PLACEHOLDER
            )
        }
    }
}
