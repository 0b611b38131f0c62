/*
 * Holds a node, colour and modifier and, when invoked as a composable lambda, renders the node
 * details inside a fixed 200dp wide block.
 */
package com.raldenor.feature.referral.tree.components

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.feature.referral.tree.TreeNodeData

/** Content of the quick popup: a 200dp wide block holding the node details. */
private class TreeNodeQuickPopupLambda(
    private val modifier: Modifier,
    private val levelColor: Long,
    private val node: TreeNodeData
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        PNRedesignBlock(
            modifier = modifier.width(200.dp),
        ) {
            // The Long goes through the ULong constructor, so it is read as a packed Compose Color
            // value, not as plain ARGB bits.
            TreeNodeQuickPopupContent(node = node, levelColor = Color(levelColor.toULong()))
        }
    }
}
