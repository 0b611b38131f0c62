/*
 * Drives the referral tree screen. Intents arrive through onIntent, and each handler changes the
 * single state flow with copy; one-off events such as errors, haptics, navigation and scrolling go
 * out through a buffered effect channel. Fetched nodes live in a private id-keyed cache, and the
 * nested tree the UI draws is rebuilt from it from the root down. A second set remembers which
 * nodes already had their children fetched, and the tree loads once when the view model is
 * created.
 */
package com.raldenor.feature.referral.tree

import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.domain.referral.model.ReferralNodeStatus
import com.raldenor.domain.referral.model.ReferralTreeNode
import com.raldenor.domain.referral.repository.ReferralRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 将推荐树节点递归转换为界面节点数据
 */
private fun ReferralTreeNode.toTreeNodeData(): TreeNodeData {
    // Converts the whole subtree in one pass, because children are mapped by calling this same
    // function.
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
            // The when has no else branch, so it must cover every ReferralNodeStatus value, and a
            // new domain status will not compile until it is mapped here.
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

@HiltViewModel
class ReferralTreeViewModel @Inject constructor(
    private val repository: ReferralRepository
) : ViewModel() {

    private val _state = MutableStateFlow(ReferralTreeState())
    val state: StateFlow<ReferralTreeState> = _state.asStateFlow()

    /**
     * BUFFERED lets send return without waiting for a collector until the buffer fills, and
     * receiveAsFlow hands each effect to only one collector.
     */
    private val _effects = Channel<ReferralTreeEffect>(Channel.BUFFERED)
    val effects: Flow<ReferralTreeEffect> = _effects.receiveAsFlow()

    /**
     * Source for rebuilding rootNode; rebuildNode follows a parent's children only by id and reads
     * each child's own entry.
     */
    private val nodeCache = mutableMapOf<String, TreeNodeData>()
    /**
     * Ids whose children were fetched, so expanding them again does not refetch; a failed fetch
     * leaves the id out, so a later expand retries.
     */
    private val loadedChildrenFor = mutableSetOf<String>()

    init {
        loadTree()
    }

    fun onIntent(intent: ReferralTreeIntent) {
        when (intent) {
            is ReferralTreeIntent.LoadTree -> loadTree()
            is ReferralTreeIntent.ExpandNode -> expandNode(intent.nodeId)
            is ReferralTreeIntent.CollapseNode -> collapseNode(intent.nodeId)
            is ReferralTreeIntent.ToggleNode -> toggleNode(intent.nodeId)
            is ReferralTreeIntent.SelectNode -> selectNode(intent.node)
            is ReferralTreeIntent.WriteMessage -> writeMessage(intent.node)
            is ReferralTreeIntent.DismissPopup -> dismissPopup()
            is ReferralTreeIntent.UpdateZoom -> updateZoom(intent.scale)
            is ReferralTreeIntent.UpdateOffset -> updateOffset(intent.offset)
            is ReferralTreeIntent.ResetView -> resetView()
            is ReferralTreeIntent.LoadChildren -> loadChildren(intent.nodeId)
            is ReferralTreeIntent.SetViewMode -> setViewMode(intent.mode)
            is ReferralTreeIntent.Refresh -> refresh()
            is ReferralTreeIntent.NavigateToNode -> navigateToNode(intent.nodeId)
            is ReferralTreeIntent.ConfirmSellAuction -> sellOnAuction(intent.targetUserId, intent.startPricePnode)
        }
    }

    /**
     * On success every cached node and loaded flag is discarded, and only the root is expanded and
     * marked loaded; nodes below it are not marked, so expanding one with direct referrals fetches
     * again.
     */
    private fun loadTree() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }

            val result = repository.getTree(null, 2, 50)

            // On failure the message goes both into state and out as a ShowError effect, with the
            // same fallback text when the exception has none.
            result.fold(
                onSuccess = { treeData ->
                    val rootNode = treeData.rootNode.toTreeNodeData()
                    nodeCache.clear()
                    loadedChildrenFor.clear()
                    cacheNodes(rootNode)

                    val expandedInitially = setOf(rootNode.id)
                    loadedChildrenFor.add(rootNode.id)

                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = null,
                            rootNode = rootNode,
                            nodes = nodeCache.toMap(),
                            expandedNodes = expandedInitially
                        )
                    }
                },
                onFailure = { error ->
                    _state.update { it.copy(isLoading = false, error = error.message ?: "Failed to load tree") }
                    _effects.send(ReferralTreeEffect.ShowError(error.message ?: "Failed to load tree"))
                }
            )
        }
    }

    private fun cacheNodes(node: TreeNodeData) {
        nodeCache[node.id] = node
        node.children.forEach { cacheNodes(it) }
    }

    /**
     * Ids not in the cache are ignored. The id is expanded at once, so children already known show
     * while any fetch started here runs; zero direct referrals never triggers a fetch.
     */
    private fun expandNode(nodeId: String) {
        val node = nodeCache[nodeId] ?: return

        if (!loadedChildrenFor.contains(nodeId) && node.directReferrals > 0) {
            loadChildren(nodeId)
        }

        _state.update { it.copy(expandedNodes = it.expandedNodes + nodeId) }
    }

    /**
     * Removes the node and every descendant known in the cache, so expanding it again shows only
     * one level instead of restoring deeper branches.
     */
    private fun collapseNode(nodeId: String) {
        _state.update {
            val toRemove = mutableSetOf(nodeId)
            collectDescendantIds(nodeId, toRemove)
            it.copy(expandedNodes = it.expandedNodes - toRemove)
        }
    }

    private fun collectDescendantIds(nodeId: String, result: MutableSet<String>) {
        nodeCache[nodeId]?.children?.forEach { child ->
            result.add(child.id)
            collectDescendantIds(child.id, result)
        }
    }

    private fun toggleNode(nodeId: String) {
        if (_state.value.isExpanded(nodeId)) {
            collapseNode(nodeId)
        } else {
            expandNode(nodeId)
        }
    }

    private fun selectNode(node: TreeNodeData) {
        viewModelScope.launch {
            _state.update { it.copy(selectedNode = node, showNodePopup = true) }
            _effects.send(ReferralTreeEffect.HapticFeedback)
        }
    }

    private fun writeMessage(node: TreeNodeData) {
        viewModelScope.launch {
            _state.update { it.copy(selectedNode = null, showNodePopup = false) }
            _effects.send(ReferralTreeEffect.NavigateToChat(node.userId, node.nickname))
        }
    }

    private fun dismissPopup() {
        _state.update { it.copy(selectedNode = null, showNodePopup = false) }
    }

    private fun updateZoom(scale: Float) {
        // A pinch reporting 5f stores 3f and 0.1f stores 0.3f; the offset, by contrast, is stored
        // without any bound.
        val clamped = scale.coerceIn(MIN_ZOOM, MAX_ZOOM)
        _state.update { it.copy(scale = clamped) }
    }

    private fun updateOffset(offset: Offset) {
        _state.update { it.copy(offset = offset) }
    }

    private fun resetView() {
        viewModelScope.launch {
            _state.update { it.copy(scale = 1f, offset = Offset.Zero) }
            _effects.send(ReferralTreeEffect.ScrollToRoot)
        }
    }

    private fun loadChildren(nodeId: String) {
        // These two guards keep one fetch per node: an id already loading is skipped, and so is
        // one whose children were fetched before.
        if (_state.value.isNodeLoading(nodeId)) return
        if (loadedChildrenFor.contains(nodeId)) return

        viewModelScope.launch {
            _state.update { it.copy(loadingNodes = it.loadingNodes + nodeId) }

            val result = repository.getTree(nodeId, 1, 50)

            // On success the children are cached before the node's own entry is replaced.
            // rebuildTree then swaps rootNode in one state update, and the map and flags follow in
            // a second.
            result.fold(
                onSuccess = { treeData ->
                    val updatedNode = treeData.rootNode.toTreeNodeData()
                    updatedNode.children.forEach { cacheNodes(it) }
                    nodeCache[nodeId] = updatedNode

                    loadedChildrenFor.add(nodeId)

                    rebuildTree()

                    _state.update {
                        it.copy(
                            nodes = nodeCache.toMap(),
                            expandedNodes = it.expandedNodes + nodeId,
                            loadingNodes = it.loadingNodes - nodeId
                        )
                    }
                },
                onFailure = { error ->
                    _state.update { it.copy(loadingNodes = it.loadingNodes - nodeId) }
                    _effects.send(ReferralTreeEffect.ShowError("Failed to load children: ${error.message}"))
                }
            )
        }
    }

    private fun rebuildTree() {
        val root = _state.value.rootNode ?: return
        val rebuilt = rebuildNode(root.id) ?: return
        _state.update { it.copy(rootNode = rebuilt) }
    }

    /**
     * Example: root R caches child A with no children; after A's fetch its entry lists B and C, so
     * rebuilding R yields R(A(B, C)). Uncached children are dropped.
     */
    private fun rebuildNode(nodeId: String): TreeNodeData? {
        val cached = nodeCache[nodeId] ?: return null
        val rebuiltChildren = cached.children.mapNotNull { child ->
            rebuildNode(child.id)
        }
        return cached.copy(children = rebuiltChildren)
    }

    private fun setViewMode(mode: TreeViewMode) {
        _state.update { it.copy(viewMode = mode) }
    }

    private fun refresh() {
        nodeCache.clear()
        loadedChildrenFor.clear()
        loadTree()
    }

    private fun navigateToNode(nodeId: String) {
        viewModelScope.launch {
            // The scroll effect is still sent when the node is not cached and nothing was
            // expanded.
            expandParentChain(nodeId)
            _effects.send(ReferralTreeEffect.ScrollToNode(nodeId))
        }
    }

    /**
     * Recurses to the topmost cached ancestor first, so expansion runs top-down: for D, whose
     * parent is C, whose parent is root B, it expands B, then C. Ancestors that are already
     * expanded are left alone.
     */
    private fun expandParentChain(nodeId: String) {
        val node = nodeCache[nodeId] ?: return
        val parentId = node.parentId ?: return
        expandParentChain(parentId)
        if (!_state.value.isExpanded(parentId)) {
            expandNode(parentId)
        }
    }

    private fun sellOnAuction(targetUserId: String, startPricePnode: Double) {
        viewModelScope.launch {
            // BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 becomes exactly
            // 0.1 rather than its binary expansion.
            val price = BigDecimal.valueOf(startPricePnode)
            val result = repository.createAuction(targetUserId, price)

            result.fold(
                onSuccess = { _ ->
                    _effects.send(ReferralTreeEffect.ShowToast("Аукцион создан успешно"))
                },
                onFailure = { error ->
                    _effects.send(ReferralTreeEffect.ShowError(error.message ?: "Не удалось создать аукцион"))
                }
            )
        }
    }

    companion object {
        private const val MIN_ZOOM = 0.3f
        private const val MAX_ZOOM = 3f
    }
}
