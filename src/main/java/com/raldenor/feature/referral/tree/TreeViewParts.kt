package com.raldenor.feature.referral.tree

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.tree.components.CompactTreeNode
import com.raldenor.feature.referral.tree.components.IndentedTreeNode

/**
 * Search field with the matching nodes under it. Tapping a result selects it through onSelectNode;
 * onNodeClick is kept for callers that only open the popup.
 */
@Composable
internal fun TreeSearchPanel(
    searchQuery: String,
    onQueryChange: (String) -> Unit,
    searchResults: List<TreeNodeData>,
    onNodeClick: (TreeNodeData) -> Unit,
    selectedNodeId: String?,
    showNodePopup: Boolean,
    onSelectNode: (TreeNodeData) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        OutlinedTextField(
            value = searchQuery,
            onValueChange = onQueryChange,
            placeholder = { androidx.compose.material3.Text(stringResource(R.string.referral_tree_search_placeholder)) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        if (searchResults.isNotEmpty()) {
            LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 200.dp).padding(top = 8.dp)) {
                items(searchResults, key = { it.id }) { node ->
                    CompactTreeNode(
                        node = node,
                        isSelected = showNodePopup && node.id == selectedNodeId,
                        onClick = { onSelectNode(node) },
                        modifier = Modifier.padding(vertical = 2.dp),
                    )
                }
            }
        }
    }
}

/** One row of the list view, indented by level, with an expand toggle. */
@Composable
internal fun TreeListItem(
    node: TreeNodeData,
    isExpanded: Boolean,
    isSelected: Boolean,
    onClick: () -> Unit,
    onToggle: () -> Unit,
) {
    IndentedTreeNode(
        node = node,
        isSelected = isSelected,
        isExpanded = isExpanded,
        onNodeClick = onClick,
        onExpandClick = onToggle,
    )
}
