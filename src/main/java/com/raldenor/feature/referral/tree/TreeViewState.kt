/*
 * Holds the immutable pan, zoom, expansion and selection state of the tree view. Each change
 * returns a new instance through copy instead of mutating this one.
 */
package com.raldenor.feature.referral.tree

/**
 * 树形视图状态
 */
data class TreeViewState(
    val scale: Float = 1f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f,
    val expandedNodes: Set<String> = emptySet(),
    val selectedNodeId: String? = null
) {
    /**
     * 检查节点是否已展开
     */
    fun isExpanded(nodeId: String): Boolean = nodeId in expandedNodes

    /**
     * 切换节点展开状态
     */
    fun toggleExpanded(nodeId: String): TreeViewState {
        // Set membership decides the direction, so calling this twice restores the original set.
        return if (nodeId in expandedNodes) {
            copy(expandedNodes = expandedNodes - nodeId)
        } else {
            copy(expandedNodes = expandedNodes + nodeId)
        }
    }

    /**
     * 重置视图状态
     */
    fun reset(): TreeViewState {
        // Only the transform is reset; expandedNodes and selectedNodeId carry over.
        return copy(
            scale = 1f,
            offsetX = 0f,
            offsetY = 0f
        )
    }

    /**
     * 缩放变换
     */
    fun zoom(factor: Float): TreeViewState {
        // Clamps the result to 0.3–3. For example, a scale of 2 times a factor of 2 gives 4, which
        // is stored as 3.
        val newScale = (scale * factor).coerceIn(0.3f, 3f)
        return copy(scale = newScale)
    }
}
