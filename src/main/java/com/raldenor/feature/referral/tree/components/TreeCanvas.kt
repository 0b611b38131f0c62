package com.raldenor.feature.referral.tree.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.raldenor.feature.referral.tree.TreeLayoutConfig
import com.raldenor.feature.referral.tree.TreeLevelColors
import com.raldenor.feature.referral.tree.TreeNodeData
import com.raldenor.feature.referral.tree.TreeViewState

/** Node boxes are 160dp wide (TreeNode's fixed width); the height is an estimate of the card. */
private val canvasLayout = TreeLayoutConfig(
    nodeWidth = 160f,
    nodeHeight = 120f,
    horizontalSpacing = 24f,
    verticalSpacing = 56f,
    rootOffsetY = 16f,
)

/** Top-left corner of each visible node, in dp. */
private data class PlacedNode(val node: TreeNodeData, val x: Float, val y: Float)

/**
 * Lays out the expanded part of the tree top-down: leaves take consecutive columns and a parent
 * sits centred over its children. Pinch zooms (through viewState.zoom) and drag pans; both are
 * reported through onViewStateChange, so the caller owns the view state.
 */
@Composable
fun TreeCanvas(
    rootNode: TreeNodeData,
    viewState: TreeViewState,
    onNodeClick: (TreeNodeData) -> Unit,
    onNodeToggle: (String) -> Unit,
    onViewStateChange: (TreeViewState) -> Unit,
    modifier: Modifier = Modifier,
) {
    val placed = remember(rootNode, viewState.expandedNodes) { layoutTree(rootNode, viewState.expandedNodes) }
    val byId = remember(placed) { placed.associateBy { it.node.id } }
    val width = (placed.maxOfOrNull { it.x } ?: 0f) + canvasLayout.nodeWidth
    val height = (placed.maxOfOrNull { it.y } ?: 0f) + canvasLayout.nodeHeight
    val currentState = rememberUpdatedState(viewState)
    val density = LocalDensity.current

    Box(
        modifier = modifier.pointerInput(Unit) {
            detectTransformGestures { _, pan, zoom, _ ->
                val state = currentState.value.zoom(zoom)
                onViewStateChange(state.copy(offsetX = state.offsetX + pan.x, offsetY = state.offsetY + pan.y))
            }
        },
    ) {
        Box(
            modifier = Modifier
                .size(width.dp, height.dp)
                .graphicsLayer {
                    scaleX = viewState.scale
                    scaleY = viewState.scale
                    translationX = viewState.offsetX
                    translationY = viewState.offsetY
                    transformOrigin = androidx.compose.ui.graphics.TransformOrigin(0f, 0f)
                },
        ) {
            Canvas(modifier = Modifier.size(width.dp, height.dp)) {
                val px = with(density) { 1.dp.toPx() }
                placed.forEach { child ->
                    val parent = child.node.parentId?.let { byId[it] } ?: return@forEach
                    drawLine(
                        color = TreeLevelColors.getColor(child.node.level).copy(alpha = 0.6f),
                        start = Offset((parent.x + canvasLayout.nodeWidth / 2) * px, (parent.y + canvasLayout.nodeHeight) * px),
                        end = Offset((child.x + canvasLayout.nodeWidth / 2) * px, child.y * px),
                        strokeWidth = 2 * px,
                    )
                }
            }
            placed.forEach { item ->
                TreeNode(
                    node = item.node,
                    isSelected = item.node.id == viewState.selectedNodeId,
                    isExpanded = viewState.isExpanded(item.node.id),
                    onNodeClick = { onNodeClick(item.node) },
                    onExpandClick = { onNodeToggle(item.node.id) },
                    modifier = Modifier.offset(item.x.dp, item.y.dp),
                )
            }
        }
    }
}

private fun layoutTree(root: TreeNodeData, expanded: Set<String>): List<PlacedNode> {
    val result = mutableListOf<PlacedNode>()
    var nextColumn = 0
    val columnWidth = canvasLayout.nodeWidth + canvasLayout.horizontalSpacing
    val rowHeight = canvasLayout.nodeHeight + canvasLayout.verticalSpacing

    // Returns the node's x; children are placed first so the parent can centre over them.
    fun place(node: TreeNodeData, depth: Int): Float {
        val children = if (node.id in expanded) node.children else emptyList()
        val x = if (children.isEmpty()) {
            (nextColumn++ * columnWidth)
        } else {
            val xs = children.map { place(it, depth + 1) }
            (xs.first() + xs.last()) / 2
        }
        result.add(PlacedNode(node, x, canvasLayout.rootOffsetY + depth * rowHeight))
        return x
    }

    place(root, 0)
    return result
}
