package com.raldenor.feature.referral.tree

/**
 * 树形视图模式
 */
enum class TreeViewMode {
    /** 树形结构视图 */
    TREE,
    /** 列表视图 */
    LIST
}
