/*
 * Holds the node list, its loading flag, the search text and the status filter; copy() makes each
 * updated state.
 */
package com.raldenor.feature.admin

data class NodesState(
    val nodes: List<AdminNode> = emptyList(),
    val nodesLoading: Boolean = false,
    val nodeSearchQuery: String = "",
    val nodeStatusFilter: NodeStatusFilter = NodeStatusFilter.ALL,
)
