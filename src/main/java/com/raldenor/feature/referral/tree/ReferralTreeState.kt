/*
 * Holds one immutable snapshot of the referral tree screen, which the view model replaces through
 * copy: the loading and error flags, the nested root plus a flat id-to-node map, and the ids that
 * are expanded or fetching children. It also keeps the selection popup, zoom, pan and view mode.
 * The visible list is rebuilt on every call by walking the nested root, so it follows rootNode's
 * children rather than the flat map.
 */
package com.raldenor.feature.referral.tree

import androidx.compose.ui.geometry.Offset

/**
 * 推荐树状态数据类
 */
data class ReferralTreeState(
    /** 是否正在加载 */
    val isLoading: Boolean = true,
    /** 错误信息 */
    val error: String? = null,
    
    // 数据
    val rootNode: TreeNodeData? = null,
    val nodes: Map<String, TreeNodeData> = emptyMap(),
    val expandedNodes: Set<String> = emptySet(),
    val loadingNodes: Set<String> = emptySet(),
    
    // 选中状态
    val selectedNode: TreeNodeData? = null,
    val showNodePopup: Boolean = false,
    
    // 视图状态
    val scale: Float = 1f,
    val offset: Offset = Offset.Zero,
    val viewMode: TreeViewMode = TreeViewMode.TREE
) {
    /**
     * 判断节点是否展开
     */
    fun isExpanded(nodeId: String): Boolean = expandedNodes.contains(nodeId)
    
    /**
     * 判断节点是否正在加载
     */
    fun isNodeLoading(nodeId: String): Boolean = loadingNodes.contains(nodeId)
    
    /**
     * 获取指定节点
     */
    fun getNode(nodeId: String): TreeNodeData? = nodes[nodeId]
    
    /**
     * 获取可见节点列表（用于显示）
     */
    fun getVisibleNodes(): List<TreeNodeData> {
        val visible = mutableListOf<TreeNodeData>()
        rootNode?.let { collectVisibleNodes(it, visible) }
        return visible
    }
    
    /**
     * 递归收集节点及其已展开的子节点
     */
    private fun collectVisibleNodes(node: TreeNodeData, list: MutableList<TreeNodeData>) {
        list.add(node)
        // A collapsed node ends the walk for its branch, so its descendants stay hidden even if
        // their ids remain in expandedNodes.
        if (isExpanded(node.id)) {
            node.children.forEach { child ->
                collectVisibleNodes(child, list)
            }
        }
    }
    
    /**
     * 获取总节点数
     */
    fun getTotalNodesCount(): Int = nodes.size
    
    /**
     * 获取当前可见节点数
     */
    fun getVisibleNodesCount(): Int = getVisibleNodes().size
}
