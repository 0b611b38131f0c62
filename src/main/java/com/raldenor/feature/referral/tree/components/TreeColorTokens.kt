package com.raldenor.feature.referral.tree.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.tree.NodeStatus

/**
 * Status colors for the referral-tree visuals, resolved mostly through
 * [PNSemanticTheme]. Call these from @Composable code only.
 */

@Composable
fun referralNodeStatusColor(status: NodeStatus): Color {
    val semantic = PNSemanticTheme.colors
    // The when is returned as a value and has no else branch, so every NodeStatus needs a color
    // here; a newly added status will not compile until mapped.
    return when (status) {
        NodeStatus.ACTIVE -> semantic.success
        NodeStatus.INACTIVE -> semantic.textSecondary
        NodeStatus.MATURED -> semantic.warning
        NodeStatus.PENDING -> semantic.accent
        // Frozen uses a fixed light blue instead of a theme token.
        NodeStatus.FROZEN -> Color(0xFF64B5F6)
        NodeStatus.BLOCKED -> semantic.error
        // Placeholder slots get no visible status color.
        NodeStatus.PLACEHOLDER -> Color.Transparent
    }
}
