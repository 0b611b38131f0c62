/*
 * Draws a referral hierarchy either as a zoomable canvas or as an indented list, with a search
 * panel, a legend and a popup for the chosen node. All view data lives in local Compose state, and
 * `viewState` is never changed in place: each action swaps in a new `TreeViewState` built with
 * `copy`, `toggleExpanded`, `zoom` or `reset`. A search runs in two steps. The query is matched
 * against nicknames, then the ancestors of every hit are added to the expanded set so the hits
 * become visible. Loading, error, empty and tree content are picked from the inputs, and the popup
 * is laid over whichever one is showing.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.raldenor.feature.referral.tree

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.tree.components.TreeCanvas
import com.raldenor.feature.referral.tree.components.TreeControls
import com.raldenor.feature.referral.tree.components.TreeControlsHorizontal
import com.raldenor.feature.referral.tree.components.FloatingTreeLegend
import com.raldenor.feature.referral.tree.components.TreeNodePopup

/**
 * Tree view screen for visualizing referral hierarchy.
 * Supports both canvas-based tree layout and hierarchical list view.
 * Includes a top bar with search and legend toggles, and interactive popups.
 */
@Composable
fun TreeViewScreen(
    rootNode: TreeNodeData?,
    isLoading: Boolean,
    error: String?,
    onBackClick: () -> Unit,
    onNodeSelect: (TreeNodeData) -> Unit,
    onRefresh: () -> Unit,
    onWriteMessage: ((TreeNodeData) -> Unit)? = null,
    onSellOnAuction: ((TreeNodeData) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Tree state
    var viewState by remember { mutableStateOf(TreeViewState()) }
    // Chooses between `TreeCanvas` and `TreeListView`. Both modes read and write the same
    // `viewState`, so a node expanded in one mode stays expanded in the other.
    var isTreeView by remember { mutableStateOf(true) }
    var showLegend by remember { mutableStateOf(false) }
    var showSearch by remember { mutableStateOf(false) }
    var searchQuery by remember { mutableStateOf("") }
    // Kept apart from `showNodePopup` on purpose. Dismissing the popup only hides it and clears
    // `selectedNodeId`, while this node stays set, so the popup stays composed with `isVisible =
    // false` and the legend keeps highlighting its level.
    var selectedNode by remember { mutableStateOf<TreeNodeData?>(null) }
    var showNodePopup by remember { mutableStateOf(false) }
    val view = LocalView.current
    val haptic = LocalHapticFeedback.current

    // Start with only the root node expanded
    LaunchedEffect(rootNode) {
        // Runs again whenever `rootNode` changes, for example after a refresh delivers a new tree.
        // It throws away every earlier expansion and keeps only the root. A null root leaves the
        // state as it was.
        rootNode?.let { root ->
            viewState = viewState.copy(expandedNodes = setOf(root.id))
        }
    }

    // Recomputed only when the tree or the query changes. A blank query gives an empty list
    // without walking the tree, and the query is trimmed first, so " ann " searches for "ann".
    val searchResults = remember(rootNode, searchQuery) {
        if (searchQuery.isBlank() || rootNode == null) emptyList()
        else searchNodesInTree(rootNode, searchQuery.trim())
    }

    // Expand the parents of every matching node
    LaunchedEffect(searchResults) {
        // Ancestors are only ever added and never taken out, so clearing the query leaves the
        // revealed branches open. The matching nodes themselves are not expanded. Their parents
        // are opened, which makes the matches visible while their own children stay collapsed.
        if (searchResults.isNotEmpty()) {
            val nodesToExpand = mutableSetOf<String>()
            for (node in searchResults) {
                collectParentNodes(rootNode, node.id, nodesToExpand)
            }
            val newExpanded = viewState.expandedNodes.toMutableSet()
            newExpanded.addAll(nodesToExpand)
            viewState = viewState.copy(expandedNodes = newExpanded)
        }
    }

    // Shared by the canvas and the list. It records both the node object, which the popup and
    // legend use, and its id, which drives the highlight, then opens the popup and tells the
    // caller.
    val onNodeClick: (TreeNodeData) -> Unit = { node ->
        selectedNode = node
        viewState = viewState.copy(selectedNodeId = node.id)
        showNodePopup = true
        onNodeSelect(node)
    }

    // Used for expand and collapse in both view modes. The actual set change happens in
    // `TreeViewState.toggleExpanded`.
    val onNodeToggle: (String) -> Unit = { nodeId ->
        viewState = viewState.toggleExpanded(nodeId)
    }

    // The back, search, refresh and legend actions each fire a click haptic before doing their
    // work.
    PNRedesignScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.referral_in_my_network)) },
                navigationIcon = {
                    IconButton(onClick = {
                        HapticUtils.performClick(view, haptic)
                        onBackClick()
                    }) {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = "Back"
                        )
                    }
                },
                actions = {
                    // Toggle search panel
                    IconButton(onClick = {
                        HapticUtils.performClick(view, haptic)
                        showSearch = !showSearch
                    }) {
                        Icon(
                            imageVector = if (showSearch) Icons.Default.Close else Icons.Default.Search,
                            contentDescription = if (showSearch) "Close search" else "Search nodes"
                        )
                    }
                    IconButton(onClick = {
                        HapticUtils.performClick(view, haptic)
                        onRefresh()
                    }) {
                        Icon(
                            imageVector = Icons.Default.Refresh,
                            contentDescription = "Refresh"
                        )
                    }
                    // Legend toggle button
                    IconButton(onClick = {
                        HapticUtils.performClick(view, haptic)
                        showLegend = !showLegend
                    }) {
                        Icon(
                            imageVector = Icons.Default.Info,
                            contentDescription = "Toggle legend"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = PNSemanticTheme.colors.surface,
                    titleContentColor = PNSemanticTheme.colors.textPrimary,
                    navigationIconContentColor = PNSemanticTheme.colors.textPrimary,
                    actionIconContentColor = PNSemanticTheme.colors.textPrimary
                )
            )
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Loading state
            if (isLoading) {
                // The loading, error, empty and tree blocks are separate conditions inside one
                // `Box`. The empty and tree blocks both require `!isLoading && error == null`.
                PNLoadingIndicator(
                    modifier = Modifier.align(Alignment.Center)
                )
            }

            // Error state
            error?.let {
                Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        imageVector = Icons.Default.Error,
                        contentDescription = "Tree",
                        modifier = Modifier.size(48.dp),
                        tint = PNSemanticTheme.colors.error
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = it,
                        color = PNSemanticTheme.colors.error
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Button(onClick = {
                        HapticUtils.performClick(view, haptic)
                        onRefresh()
                    }) {
                        Text("Retry")
                    }
                }
            }

            // True only for a root with no child nodes and no positive referral counts. For
            // example, empty children with `directReferrals = 0` and `totalTeamSize = 0` gives
            // true and the empty state is shown. With `directReferrals = 3` it gives false and the
            // tree is drawn with just the root. A null root gives false here, because that case is
            // handled in the empty-state condition.
            val hasNoPartners = rootNode?.let { root ->
                root.children.isEmpty() && root.directReferrals <= 0 && root.totalTeamSize <= 0
            } ?: false

            // Empty state
            if (!isLoading && error == null && (rootNode == null || hasNoPartners)) {
                // Its condition is the exact opposite of the tree block's condition, given no
                // loading and no error. So exactly one of the two is drawn.
                Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        imageVector = Icons.Default.AccountTree,
                        contentDescription = "Tree",
                        modifier = Modifier.size(48.dp),
                        tint = PNSemanticTheme.colors.textSecondary
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.referral_tree_no_data),
                        color = PNSemanticTheme.colors.textSecondary,
                        style = PNRedesignTypography.infoNote
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Button(onClick = {
                        HapticUtils.performClick(view, haptic)
                        onRefresh()
                    }) {
                        Text("Refresh")
                    }
                }
            }

            // Tree visualization
            if (!isLoading && error == null && rootNode != null && !hasNoPartners) {
                // Inside this block `rootNode` is smart-cast to non-null, which lets the
                // expand-all and collapse-all lambdas use it directly.
                Column(
                    modifier = Modifier.fillMaxSize()
                ) {
                    AnimatedVisibility(
                        visible = showSearch,
                        enter = expandVertically() + fadeIn(),
                        exit = shrinkVertically() + fadeOut()
                    ) {
                        // Both callbacks select the node and open the popup. Only `onSelectNode`
                        // also calls `onNodeSelect`.
                        TreeSearchPanel(
                            searchQuery = searchQuery,
                            onQueryChange = { searchQuery = it },
                            searchResults = searchResults,
                            onNodeClick = { node ->
                                selectedNode = node
                                viewState = viewState.copy(selectedNodeId = node.id)
                                showNodePopup = true
                            },
                            selectedNodeId = viewState.selectedNodeId,
                            showNodePopup = showNodePopup,
                            onSelectNode = { node ->
                                selectedNode = node
                                viewState = viewState.copy(selectedNodeId = node.id)
                                showNodePopup = true
                                onNodeSelect(node)
                            }
                        )
                    }

                    // `weight(1f)` gives the tree whatever height is left after the optional
                    // search panel and the horizontal control bar below.
                    Box(
                        modifier = Modifier.weight(1f)
                    ) {
                        if (isTreeView) {
                            // The canvas gets the whole `viewState` and can replace it through
                            // `onViewStateChange`. Its own gestures therefore go into the same
                            // state that the control buttons change.
                            TreeCanvas(
                                rootNode = rootNode,
                                viewState = viewState,
                                onNodeClick = onNodeClick,
                                onNodeToggle = onNodeToggle,
                                onViewStateChange = { viewState = it },
                                modifier = Modifier.fillMaxSize()
                            )
                        } else {
                            // Only the expanded set and the selection are passed here, so zoom and
                            // the other canvas fields have no effect on the list.
                            TreeListView(
                                rootNode = rootNode,
                                expandedNodes = viewState.expandedNodes,
                                selectedNodeId = viewState.selectedNodeId,
                                onNodeClick = onNodeClick,
                                onNodeExpand = onNodeToggle,
                                modifier = Modifier.fillMaxSize()
                            )
                        }

                        // Tree controls - only show for canvas view
                        if (isTreeView) {
                            // Expand-all fills the set with every id in the tree. Collapse-all
                            // goes back to just the root, which matches the state set when a tree
                            // loads. The zoom factors of 1.2 and 0.8 are also used in the
                            // horizontal bar.
                            TreeControls(
                                viewState = viewState,
                                onZoomIn = {
                                    viewState = viewState.zoom(1.2f)
                                },
                                onZoomOut = {
                                    viewState = viewState.zoom(0.8f)
                                },
                                onResetView = {
                                    viewState = viewState.reset()
                                },
                                onExpandAll = {
                                    viewState = viewState.copy(expandedNodes = collectAllNodeIds(rootNode))
                                },
                                onCollapseAll = {
                                    viewState = viewState.copy(expandedNodes = setOf(rootNode.id))
                                },
                                modifier = Modifier
                                    .align(Alignment.CenterEnd)
                                    .padding(end = 16.dp)
                            )
                        }

                        // In-Canvas Floating Tree Legend
                        if (showLegend) {
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(top = 8.dp, end = 64.dp)
                            ) {
                                // `highlightedLevel` comes from `selectedNode`, which outlives the
                                // popup, so the level stays highlighted after the popup is
                                // dismissed.
                                FloatingTreeLegend(
                                    isVisible = showLegend,
                                    highlightedLevel = selectedNode?.level
                                )
                            }
                        }

                    }

                    // Horizontal tree controls
                    TreeControlsHorizontal(
                        viewState = viewState,
                        onZoomIn = {
                            viewState = viewState.zoom(1.2f)
                        },
                        onZoomOut = {
                            viewState = viewState.zoom(0.8f)
                        },
                        onResetView = {
                            viewState = viewState.reset()
                        },
                        onExpandAll = {
                            viewState = viewState.copy(expandedNodes = collectAllNodeIds(rootNode))
                        },
                        onCollapseAll = {
                            viewState = viewState.copy(expandedNodes = setOf(rootNode.id))
                        },
                        onToggleViewMode = {
                            isTreeView = !isTreeView
                        },
                        isTreeView = isTreeView
                    )
                }
            }

            // Node popup overlay
            selectedNode?.let { node ->
                TreeNodePopup(
                    node = node,
                    isVisible = showNodePopup,
                    onDismiss = { 
                        showNodePopup = false
                        viewState = viewState.copy(selectedNodeId = null)
                    },
                    null,
                    onWriteMessage = if (onWriteMessage != null) { { onWriteMessage(node) } } else null,
                    onSellOnAuction = if (onSellOnAuction != null) { { onSellOnAuction(node) } } else null
                )
            }


        }
    }
}

/**
 * List view of the tree (hierarchical list).
 */
@Composable
private fun TreeListView(
    rootNode: TreeNodeData,
    expandedNodes: Set<String>,
    selectedNodeId: String?,
    onNodeClick: (TreeNodeData) -> Unit,
    onNodeExpand: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // `expandedNodes` is a new set after every change, so the list is flattened again on each
    // expand or collapse.
    val flattenedNodes = remember(rootNode, expandedNodes) {
        flattenTree(rootNode, expandedNodes)
    }

    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The ids are used as lazy-list keys, so each id must appear only once among the visible
        // nodes. `LazyColumn` rejects duplicate keys.
        items(
            items = flattenedNodes,
            key = { it.id }
        ) { node ->
            TreeListItem(
                node = node,
                isExpanded = node.id in expandedNodes,
                isSelected = node.id == selectedNodeId,
                onClick = { onNodeClick(node) },
                onToggle = { onNodeExpand(node.id) }
            )
        }
    }
}

/**
 * Flatten the tree structure for list view.
 */
private fun flattenTree(
    root: TreeNodeData,
    expandedNodes: Set<String>
): List<TreeNodeData> {
    val result = mutableListOf<TreeNodeData>()

    // Pre-order walk that emits each node before its children. For root R expanded, with children
    // A (expanded, child A1) and B, the result is [R, A, A1, B]. If R is collapsed, the result is
    // [R], even when A is in the set, because A is never reached.
    fun traverse(node: TreeNodeData) {
        result.add(node)
        // The root is always emitted. Expansion only decides whether a node's children follow it.
        if (node.id in expandedNodes) {
            node.children.forEach { traverse(it) }
        }
    }

    traverse(root)
    return result
}

/**
 * Collect all node IDs for expand all functionality.
 */
private fun collectAllNodeIds(root: TreeNodeData): Set<String> {
    val ids = mutableSetOf<String>()

    // Visits every node whatever its expansion state. Recursion goes as deep as the tree, and the
    // set drops duplicate ids.
    fun traverse(node: TreeNodeData) {
        ids.add(node.id)
        node.children.forEach { traverse(it) }
    }

    traverse(root)
    return ids
}

/**
 * Search through all tree nodes for matches to the query string.
 * Search is case-insensitive and traverses all levels recursively.
 * 
 * @param rootNode The root node of the tree to search
 * @param query The search query string
 * @return List of matching nodes
 */
private fun searchNodesInTree(rootNode: TreeNodeData, query: String): List<TreeNodeData> {
    val results = mutableListOf<TreeNodeData>()
    // Kotlin's `lowercase()` uses the invariant locale, so both sides are folded the same way on
    // every device.
    val lowerQuery = query.lowercase()
    
    fun searchRecursive(node: TreeNodeData) {
        // Search by nickname
        if (node.nickname.lowercase().contains(lowerQuery)) {
            results.add(node)
        }
        
        node.children.forEach { child ->
            searchRecursive(child)
        }
    }
    
    searchRecursive(rootNode)
    return results
}

/**
 * Returns true when `targetId` is found in this subtree. On the way back up it adds the id of each
 * ancestor, but not the target itself. For the path R → A → A1 with target A1, the result gets {A,
 * R}. The search stops at the first child that contains the target. A null root or an id that is
 * not in the tree returns false and adds nothing.
 */
private fun collectParentNodes(rootNode: TreeNodeData?, targetId: String, result: MutableSet<String>): Boolean {
    if (rootNode == null) return false
    if (rootNode.id == targetId) return true
    for (child in rootNode.children) {
        if (collectParentNodes(child, targetId, result)) {
            result.add(rootNode.id)
            return true
        }
    }
    return false
}
